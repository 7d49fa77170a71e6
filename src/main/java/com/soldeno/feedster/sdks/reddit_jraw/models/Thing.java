package com.soldeno.feedster.sdks.reddit_jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Any Reddit object with an id, read from the "data" of a listing child.
 */
public class Thing extends JsonModel {

    public Thing(JsonNode dataNode) {
        super(dataNode);
    }

    public String getId() {
        return data("id");
    }

    /**
     * Kind prefix and id, such as "t3_abc12", by which the API addresses the thing.
     */
    public String getFullName() {
        return data("name");
    }
}
