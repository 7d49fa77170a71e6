/*
 * Retrofit interface for the Twitter 1.1 REST calls: paging the user's followings, searching
 * users, and following or unfollowing one user by id. Each method returns a Call that runs only
 * when the caller executes or enqueues it.
 */
package com.soldeno.feedster.data.remote.twitter;

import com.soldeno.feedster.data.model.TwitterFollowingsDataItem;
import com.soldeno.feedster.data.model.UserTwitter;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TwitterService {
    /**
     * nextCursor is a boxed Long, so passing null leaves the cursor parameter out of the query.
     */
    @GET("/1.1/friends/list.json")
    Call<TwitterFollowingsDataItem> getFollowings(
            @Query("count") int count,
            @Query("cursor") Long nextCursor);

    /**
     * page and count are sent as given, with no range check here.
     */
    @GET(value = "/1.1/users/search.json")
    Call<List<UserTwitter>> getUsersByQuery(@Query("q") String q,
                                            @Query("page") int page,
                                            @Query("count") int count,
                                            @Query("include_entities") boolean include_entities);

    /**
     * FormUrlEncoded sends user_id as a form field in the POST body, not in the URL.
     */
    @FormUrlEncoded
    @POST(value = "/1.1/friendships/create.json")
    Call<UserTwitter> subscribe(@Field(value = "user_id") String user_id);

    @FormUrlEncoded
    @POST(value = "/1.1/friendships/destroy.json")
    Call<UserTwitter> unSubscribe(@Field(value = "user_id") String user_id);
}
