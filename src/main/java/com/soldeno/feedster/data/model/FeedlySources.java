/*
 * A Gson model for a Feedly source search response: a hint string and a list of sources. Either is
 * null when its key is absent.
 */
package com.soldeno.feedster.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedlySources {

    @SerializedName("hint")
    @Expose
    private String hint;
    @SerializedName("results")
    @Expose
    private List<FeedlySource> results;

    public String getHint() {
        return hint;
    }

    public List<FeedlySource> getResults() {
        return results;
    }
}
