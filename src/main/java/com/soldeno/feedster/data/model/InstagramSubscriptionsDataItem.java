/*
 * A Gson wrapper for the "users" array, exposed through getItems. It returns null when the key is
 * missing.
 */
package com.soldeno.feedster.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InstagramSubscriptionsDataItem {
    @SerializedName("users")
    @Expose
    private List<InstagramSubscriptionItem> users;

    public List<InstagramSubscriptionItem> getItems() {
        return users;
    }
}
