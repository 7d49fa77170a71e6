/*
 * Retrofit interface declaring one GET call to the statuses sample endpoint, parsed into a list of
 * Tweet models.
 */
package com.soldeno.feedster.socials.twitter;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface TwitterService {
    @GET("/1.1/statuses/sample.json")
    Call<List<Tweet>> randomTimeline();
}
