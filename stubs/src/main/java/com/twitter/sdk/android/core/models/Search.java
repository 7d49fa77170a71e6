// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of search results.
 */
public class Search {
    @SerializedName("statuses")
    public List<Tweet> tweets;
}
