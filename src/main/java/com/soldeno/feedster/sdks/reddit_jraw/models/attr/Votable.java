/*
 * Marks a model whose JSON data carries a score and a vote direction, each read through an
 * annotated getter.
 */
package com.soldeno.feedster.sdks.reddit_jraw.models.attr;

import com.soldeno.feedster.sdks.reddit_jraw.models.VoteDirection;
import com.soldeno.feedster.sdks.reddit_jraw.models.meta.JsonProperty;

public interface Votable extends JsonAttribute {
    @JsonProperty
    Integer getScore();

    @JsonProperty
    VoteDirection getVote();
}
