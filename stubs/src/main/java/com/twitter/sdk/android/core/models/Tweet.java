// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A tweet as the Twitter API returns it, filled by Gson.
 */
public class Tweet {
    @SerializedName("id")
    public long id;

    @SerializedName("id_str")
    public String idStr;

    /**
     * For example "Wed Oct 10 20:19:24 +0000 2018".
     */
    @SerializedName("created_at")
    public String createdAt;

    /**
     * In extended mode the API sends "full_text" instead of "text".
     */
    @SerializedName(value = "text", alternate = "full_text")
    public String text;

    /**
     * Start and end of the shown part of text, counted in code points.
     */
    @SerializedName("display_text_range")
    public List<Integer> displayTextRange;

    @SerializedName("entities")
    public TweetEntities entities;

    /**
     * Null when the tweet has no media.
     */
    @SerializedName("extended_entities")
    public TweetEntities extendedEntities;

    @SerializedName("user")
    public User user;

    @SerializedName("retweeted_status")
    public Tweet retweetedStatus;

    @SerializedName("quoted_status")
    public Tweet quotedStatus;

    @SerializedName("favorited")
    public boolean favorited;

    @SerializedName("favorite_count")
    public int favoriteCount;

    @SerializedName("retweet_count")
    public int retweetCount;

    @SerializedName("retweeted")
    public boolean retweeted;

    /**
     * 0 when the tweet is not a reply.
     */
    @SerializedName("in_reply_to_status_id")
    public long inReplyToStatusId;

    public long getId() {
        return id;
    }
}
