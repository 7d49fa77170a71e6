/*
 * A Gson model for one Feedly source whose id is read from the JSON key "feedId", overriding the
 * superclass getId.
 */
package com.soldeno.feedster.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeedlySource extends FeedlySubscription {

    @SerializedName("feedId")
    @Expose
    private String id;

    @Override
    public String getId() {
        return id;
    }
}
