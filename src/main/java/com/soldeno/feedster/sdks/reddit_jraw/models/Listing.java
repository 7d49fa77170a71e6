package com.soldeno.feedster.sdks.reddit_jraw.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.soldeno.feedster.sdks.reddit_jraw.models.meta.DefaultJsonSerializer;
import com.soldeno.feedster.sdks.reddit_jraw.models.meta.JsonSerializer;
import com.soldeno.feedster.sdks.reddit_jraw.models.meta.Model;

import java.util.ArrayList;

/**
 * One page of a Reddit listing: its children read as the given model class, and the cursor of the
 * next page.
 */
public class Listing<T extends JsonModel> extends ArrayList<T> {
    private static final JsonSerializer<JsonModel> SERIALIZER = new DefaultJsonSerializer();

    private final String after;

    public Listing(JsonNode listing, Class<T> thingType) {
        JsonNode data = listing.get("data");
        after = data.hasNonNull("after") ? data.get("after").asText() : null;
        for (JsonNode child : data.path("children"))
            add(SERIALIZER.parse(child, thingType, Model.Kind.byValue(child.path("kind").asText())));
    }

    /**
     * Full name of the last child, from which the next page starts; null on the last page.
     */
    public String getAfter() {
        return after;
    }
}
