// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.models.Search;
import com.twitter.sdk.android.core.services.params.Geocode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchService {

    @GET("/1.1/search/tweets.json?tweet_mode=extended")
    Call<Search> tweets(@Query("q") String query,
                        @Query("geocode") Geocode geocode,
                        @Query("lang") String lang,
                        @Query("locale") String locale,
                        @Query("result_type") String resultType,
                        @Query("count") Integer count,
                        @Query("until") String until,
                        @Query("since_id") Long sinceId,
                        @Query("max_id") Long maxId,
                        @Query("include_entities") Boolean includeEntities);
}
