package com.soldeno.feedster.sdks.reddit_jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A user's multireddit, a named group of subreddits.
 */
public class MultiReddit extends JsonModel {

    public MultiReddit(JsonNode dataNode) {
        super(dataNode);
    }

    public String getPath() {
        return data("path");
    }
}
