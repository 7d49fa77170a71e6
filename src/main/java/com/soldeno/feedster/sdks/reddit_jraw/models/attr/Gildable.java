/*
 * Marks a model whose JSON data reports its gilding count.
 */
package com.soldeno.feedster.sdks.reddit_jraw.models.attr;

import com.soldeno.feedster.sdks.reddit_jraw.models.meta.JsonProperty;

public interface Gildable extends JsonAttribute {
    @JsonProperty
    Integer getTimesGilded();
}
