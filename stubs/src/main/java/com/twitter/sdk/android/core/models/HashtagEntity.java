// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * A "#" tag; text has no "#".
 */
public class HashtagEntity extends Entity {
    @SerializedName("text")
    public String text;
}
