// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TweetEntities {
    @SerializedName("hashtags")
    public List<HashtagEntity> hashtags;

    @SerializedName("symbols")
    public List<SymbolEntity> symbols;

    @SerializedName("user_mentions")
    public List<MentionEntity> userMentions;

    @SerializedName("urls")
    public List<UrlEntity> urls;

    @SerializedName("media")
    public List<MediaEntity> media;
}
