// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Tweets come in extended mode, so their text is the whole "full_text" with its
 * "display_text_range". Null arguments are left out of the request.
 */
public interface StatusesService {

    /**
     * Unlike Twitter Kit's StatusesService, this stub declares no mentions, user or retweets-of-me
     * timeline and no retweet or unretweet call, so code that needs them does not compile against
     * it.
     */
    @GET("/1.1/statuses/home_timeline.json?tweet_mode=extended")
    Call<List<Tweet>> homeTimeline(@Query("count") Integer count,
                                   @Query("since_id") Long sinceId,
                                   @Query("max_id") Long maxId,
                                   @Query("trim_user") Boolean trimUser,
                                   @Query("exclude_replies") Boolean excludeReplies,
                                   @Query("contributor_details") Boolean contributeDetails,
                                   @Query("include_entities") Boolean includeEntities);

    @GET("/1.1/statuses/show.json?tweet_mode=extended")
    Call<Tweet> show(@Query("id") Long id,
                     @Query("trim_user") Boolean trimUser,
                     @Query("include_my_retweet") Boolean includeMyRetweet,
                     @Query("include_entities") Boolean includeEntities);

    @GET("/1.1/statuses/lookup.json?tweet_mode=extended")
    Call<List<Tweet>> lookup(@Query("id") String ids,
                             @Query("include_entities") Boolean includeEntities,
                             @Query("trim_user") Boolean trimUser,
                             @Query("map") Boolean map);

    @FormUrlEncoded
    @POST("/1.1/statuses/update.json?tweet_mode=extended")
    Call<Tweet> update(@Field("status") String status,
                       @Field("in_reply_to_status_id") Long inReplyToStatusId,
                       @Field("possibly_sensitive") Boolean possiblySensitive,
                       @Field("lat") Double latitude,
                       @Field("long") Double longitude,
                       @Field("place_id") String placeId,
                       @Field("display_coordinates") Boolean displayCoordinates,
                       @Field("trim_user") Boolean trimUser,
                       @Field("media_ids") String mediaIds);

    @FormUrlEncoded
    @POST("/1.1/statuses/destroy/{id}.json?tweet_mode=extended")
    Call<Tweet> destroy(@Path("id") Long id,
                        @Field("trim_user") Boolean trimUser);
}
