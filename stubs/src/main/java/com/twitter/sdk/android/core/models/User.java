// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A Twitter user, filled by Gson. Only the fields the app reads are kept.
 */
public class User {
    @SerializedName("id")
    public final long id;

    @SerializedName("id_str")
    public final String idStr;

    @SerializedName("name")
    public final String name;

    /**
     * Without the leading "@".
     */
    @SerializedName("screen_name")
    public final String screenName;

    /**
     * The small avatar; its file name ends in "_normal".
     */
    @SerializedName("profile_image_url_https")
    public final String profileImageUrlHttps;

    public User(boolean contributorsEnabled, String createdAt, boolean defaultProfile, boolean defaultProfileImage, String description, String email, UserEntities entities, int favouritesCount, boolean followRequestSent, int followersCount, int friendsCount, boolean geoEnabled, long id, String idStr, boolean isTranslator, String lang, int listedCount, String location, String name, String profileBackgroundColor, String profileBackgroundImageUrl, String profileBackgroundImageUrlHttps, boolean profileBackgroundTile, String profileBannerUrl, String profileImageUrl, String profileImageUrlHttps, String profileLinkColor, String profileSidebarBorderColor, String profileSidebarFillColor, String profileTextColor, boolean profileUseBackgroundImage, boolean isProtected, String screenName, boolean showAllInlineMedia, Tweet status, int statusesCount, String timeZone, String url, int utcOffset, boolean verified, List<String> withheldInCountries, String withheldScope) {
        this.id = id;
        this.idStr = idStr;
        this.name = name;
        this.screenName = screenName;
        this.profileImageUrlHttps = profileImageUrlHttps;
    }
}
