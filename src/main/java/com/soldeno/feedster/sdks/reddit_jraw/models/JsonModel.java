package com.soldeno.feedster.sdks.reddit_jraw.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.soldeno.feedster.sdks.reddit_jraw.models.attr.JsonAttribute;

import java.util.Date;

/**
 * Base of the models: each reads its properties from the JSON object it was made from.
 */
public abstract class JsonModel implements JsonAttribute {
    private final JsonNode dataNode;

    public JsonModel(JsonNode dataNode) {
        this.dataNode = dataNode;
    }

    @Override
    public JsonNode getDataNode() {
        return dataNode;
    }

    /**
     * The node at a JSON pointer such as "/preview/images/0", or null when it is missing or null.
     */
    protected JsonNode node(String pointer) {
        JsonNode node = dataNode.at(pointer);
        return node.isMissingNode() || node.isNull() ? null : node;
    }

    /**
     * The text of a property (a path such as "source/url" reaches into objects), or null.
     */
    protected String data(String name) {
        JsonNode node = node("/" + name);
        return node == null ? null : node.asText();
    }

    protected Integer dataInt(String name) {
        JsonNode node = node("/" + name);
        return node == null ? null : node.asInt();
    }

    /**
     * A time given in seconds since the epoch, as Reddit's "created_utc".
     */
    protected Date dataDate(String name) {
        return new Date(dataNode.path(name).asLong() * 1000);
    }
}
