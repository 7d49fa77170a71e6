// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * An "@" mention; screenName has no "@".
 */
public class MentionEntity extends Entity {
    @SerializedName("screen_name")
    public String screenName;
}
