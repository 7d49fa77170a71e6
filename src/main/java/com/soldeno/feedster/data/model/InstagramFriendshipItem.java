/*
 * A Gson model for a friendship status. following is false when the JSON has no such key.
 */
package com.soldeno.feedster.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InstagramFriendshipItem {
    @SerializedName("following")
    @Expose
    private boolean following;

    public boolean isFollowing() {
        return following;
    }
}
