package com.soldeno.feedster.sdks.reddit_jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public enum VoteDirection {
    UPVOTE(1),
    DOWNVOTE(-1),
    NO_VOTE(0);

    private final int value;

    VoteDirection(int value) {
        this.value = value;
    }

    /**
     * The "dir" of the vote API.
     */
    public int getValue() {
        return value;
    }

    /**
     * Reads Reddit's "likes": true is an upvote, false a downvote, null no vote.
     */
    public static VoteDirection fromLikes(JsonNode likes) {
        if (likes == null || likes.isNull())
            return NO_VOTE;
        return likes.asBoolean() ? UPVOTE : DOWNVOTE;
    }
}
