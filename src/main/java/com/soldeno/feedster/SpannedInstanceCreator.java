/*
 * Gson adapter that writes a Spanned as an HTML string and reads such a string back into a
 * Spanned.
 */
package com.soldeno.feedster;

import android.text.Spanned;

import com.soldeno.feedster.utils.Utils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SpannedInstanceCreator implements JsonSerializer<Spanned>, JsonDeserializer<Spanned> {
    @Override
    public Spanned deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        String s= json.getAsJsonPrimitive().getAsString();
        // An empty string reads back as null, which pairs with serialize writing "" for a null
        // Spanned, so null round-trips. Other text goes through Utils.removeSpannedTag before
        // Utils.fromHtml.
        return(s == null||s.isEmpty()?null : Utils.fromHtml(Utils.removeSpannedTag(s)));
    }
    @Override
    public JsonElement serialize(Spanned src,Type typeOfSrc,JsonSerializationContext context) {
        return(new JsonPrimitive(src != null ? Utils.toHtml(src) :""));
    }
}
