package com.soldeno.feedster.sdks.reddit_jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public class Subreddit extends Thing {

    public Subreddit(JsonNode dataNode) {
        super(dataNode);
    }

    public String getDisplayName() {
        return data("display_name");
    }

    public String getTitle() {
        return data("title");
    }

    public String getHeaderImage() {
        return data("header_img");
    }

    /**
     * Null when Reddit does not say (the call was not made for a user).
     */
    public Boolean isUserSubscriber() {
        JsonNode node = node("/user_is_subscriber");
        return node == null ? null : node.asBoolean();
    }
}
