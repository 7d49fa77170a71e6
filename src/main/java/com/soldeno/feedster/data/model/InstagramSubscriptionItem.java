/*
 * A Gson model for one account in an Instagram following list. Each field is mapped to a
 * snake_case JSON key. Numbers and flags use boxed types, so a missing key leaves them null rather
 * than 0 or false. friendshipStatus nests an InstagramFriendshipItem.
 */
package com.soldeno.feedster.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InstagramSubscriptionItem {
    /**
     * A Long, so it is null when the key is absent; unboxing it then throws a
     * NullPointerException.
     */
    @SerializedName("pk")
    @Expose
    private Long pk;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("full_name")
    @Expose
    private String fullName;

    /**
     * Exposed through getPrivate; null when the key is missing.
     */
    @SerializedName("is_private")
    @Expose
    private Boolean isPrivate;

    @SerializedName("profile_pic_url")
    @Expose
    private String profilePicUrl;

    /**
     * Gson matches these keys literally, so one of them must equal the JSON name exactly or the
     * value stays null.
     */
    @SerializedName(value = "isVerified", alternate = {"is_verified"})
    @Expose
    private Boolean isVerified;

    @SerializedName("has_anonymous_profile_picture")
    @Expose
    private Boolean hasAnonymousProfilePicture;

    /**
     * Null when the response omits the count; check for null before using it as an int.
     */
    @SerializedName("follower_count")
    @Expose
    private Integer followerCount;

    @SerializedName("friendship_status")
    @Expose
    private InstagramFriendshipItem friendshipStatus;

    public Long getPk() {
        return pk;
    }

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Returns the boxed value, which may be null.
     */
    public Boolean getPrivate() {
        return isPrivate;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public Boolean getVerified() {
        return isVerified;
    }

    public Boolean getHasAnonymousProfilePicture() {
        return hasAnonymousProfilePicture;
    }

    public Integer getFollowerCount() {
        return followerCount;
    }

    public InstagramFriendshipItem getFriendshipStatus() {
        return friendshipStatus;
    }
}
