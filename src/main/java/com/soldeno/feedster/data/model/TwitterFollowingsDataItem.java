/*
 * Gson mapping of one page of Twitter followings: the previous and next cursor values as read, and
 * the list of UserTwitter users.
 */
package com.soldeno.feedster.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TwitterFollowingsDataItem {


    @SerializedName("previous_cursor")
    @Expose
    private long previousCursor;

    @SerializedName("next_cursor")
    @Expose
    private long nextCursor;

    @SerializedName("users")
    @Expose
    private List<UserTwitter> users = null;

    public long getPreviousCursor() {
        return previousCursor;
    }

    public long getNextCursor() {
        return nextCursor;
    }

    public List<UserTwitter> getUsers() {
        return users;
    }
}
