package com.soldeno.feedster.sdks.reddit_jraw.models.meta;

import com.soldeno.feedster.sdks.reddit_jraw.models.JsonModel;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Class for parsing and serializing {@link JsonModel} objects
 *
 * @param <B> The base type of the objects parsed/serialize by this class
 */
public interface JsonSerializer<B extends JsonModel> {

    /**
     * Parses an object
     *
     * @param node  {@link JsonNode} representing the object
     * @param clazz Class of the object
     * @param <T>   Object type
     * @param kind  The model object's API kind
     * @return Parsed object
     */
    <T extends B> T parse(JsonNode node, Class<T> clazz, Model.Kind kind);
}
