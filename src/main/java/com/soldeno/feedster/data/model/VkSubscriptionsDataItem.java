/*
 * Gson mapping of a VK subscriptions response: a count and the list of VkSubscriptionItem entries.
 */
package com.soldeno.feedster.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VkSubscriptionsDataItem {

    @SerializedName("count")
    @Expose
    private long count;

    @SerializedName("items")
    @Expose
    private List<VkSubscriptionItem> items = null;

    public long getCount() {
        return count;
    }

    public List<VkSubscriptionItem> getItems() {
        return items;
    }

}
