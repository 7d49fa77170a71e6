/*
 * Builds a model by reflection. It looks up the target class's public constructor that takes a
 * JsonNode and passes it the node's "data" child. The kind argument is not used.
 */
package com.soldeno.feedster.sdks.reddit_jraw.models.meta;

import com.soldeno.feedster.sdks.reddit_jraw.models.JsonModel;
import com.fasterxml.jackson.databind.JsonNode;

import java.lang.reflect.InvocationTargetException;

public final class DefaultJsonSerializer implements JsonSerializer<JsonModel> {
    @Override
    public <T extends JsonModel> T parse(JsonNode node, Class<T> clazz, Model.Kind kind) {
        // Any reflection failure, including an exception thrown inside the constructor itself,
        // reaches the caller as an IllegalStateException.
        try {
            return clazz.getConstructor(JsonNode.class).newInstance(node.get("data"));
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(String.format("Could not create a new %s", clazz.getName()), e);
        }
    }
}
