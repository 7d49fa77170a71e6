// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BindingValuesAdapter implements JsonSerializer<BindingValues>, JsonDeserializer<BindingValues> {

    @Override
    public JsonElement serialize(BindingValues src, Type typeOfSrc, JsonSerializationContext context) {
        return src.values;
    }

    @Override
    public BindingValues deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return new BindingValues(json.getAsJsonObject());
    }
}
