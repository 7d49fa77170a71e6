/*
 * Gson fills these fields from a subscription JSON object under the serialized names, and @Expose
 * keeps them mapped under a Gson that requires the annotation.
 */
package com.soldeno.feedster.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one entry of Feedly's subscriptions list.
 */
public class FeedlySubscription {

    /**
     * A key missing from the JSON leaves its field null, so each getter can return null.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("website")
    @Expose
    private String website;
    @SerializedName("visualUrl")
    @Expose
    private String visualUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getWebsite() {
        return website;
    }

    public String getVisualUrl() {
        return visualUrl;
    }
}
