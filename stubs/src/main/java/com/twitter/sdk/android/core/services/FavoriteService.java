// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.models.Tweet;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FavoriteService {

    @FormUrlEncoded
    @POST("/1.1/favorites/create.json?tweet_mode=extended")
    Call<Tweet> create(@Field("id") Long id,
                       @Field("include_entities") Boolean includeEntities);

    @FormUrlEncoded
    @POST("/1.1/favorites/destroy.json?tweet_mode=extended")
    Call<Tweet> destroy(@Field("id") Long id,
                        @Field("include_entities") Boolean includeEntities);
}
