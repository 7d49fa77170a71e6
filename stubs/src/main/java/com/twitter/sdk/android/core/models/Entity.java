// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A part of a tweet's text, placed by its "indices": start and end in code points.
 */
public class Entity {
    @SerializedName("indices")
    public List<Integer> indices;

    public int getStart() {
        return indices.get(0);
    }

    public int getEnd() {
        return indices.get(1);
    }
}
