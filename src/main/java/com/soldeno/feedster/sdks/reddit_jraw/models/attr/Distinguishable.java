/*
 * Marks a model whose JSON data carries a distinguished status, read through an annotated getter.
 */
package com.soldeno.feedster.sdks.reddit_jraw.models.attr;

import com.soldeno.feedster.sdks.reddit_jraw.models.DistinguishedStatus;
import com.soldeno.feedster.sdks.reddit_jraw.models.meta.JsonProperty;

public interface Distinguishable extends JsonAttribute {
    @JsonProperty
    DistinguishedStatus getDistinguishedStatus();
}
