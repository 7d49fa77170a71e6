/*
 * Extends the Twitter SDK User model with one extra boolean, following, read from the JSON key of
 * the same name. The SDK's User fields and this flag therefore come from a single parsed object.
 * TwitterFollowingsDataItem returns lists of these users.
 */
package com.soldeno.feedster.data.model;

import com.google.gson.annotations.SerializedName;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.models.UserEntities;

import java.util.List;

public class UserTwitter extends User {

        /**
         * Public and final like the SDK's User fields; Gson maps it from the JSON key following.
         */
        @SerializedName("following")
        public final boolean following;

        public UserTwitter(boolean contributorsEnabled, String createdAt, boolean defaultProfile, boolean defaultProfileImage, String description, String email, UserEntities entities, int favouritesCount, boolean followRequestSent, int followersCount, int friendsCount, boolean geoEnabled, long id, String idStr, boolean isTranslator, String lang, int listedCount, String location, String name, String profileBackgroundColor, String profileBackgroundImageUrl, String profileBackgroundImageUrlHttps, boolean profileBackgroundTile, String profileBannerUrl, String profileImageUrl, String profileImageUrlHttps, String profileLinkColor, String profileSidebarBorderColor, String profileSidebarFillColor, String profileTextColor, boolean profileUseBackgroundImage, boolean isProtected, String screenName, boolean showAllInlineMedia, Tweet tweet, int statusesCount, String timeZone, String url, int utcOffset, boolean verified, List<String> withheldInCountries, String withheldScope, boolean following) {
            // Passes every argument except following to User, in the order User's constructor
            // takes them. Many parameters are adjacent Strings, booleans or ints, so a mismatched
            // order would compile and silently swap values.
            super(contributorsEnabled, createdAt, defaultProfile, defaultProfileImage, description, email, entities, favouritesCount, followRequestSent, followersCount, friendsCount, geoEnabled, id, idStr, isTranslator, lang, listedCount, location, name, profileBackgroundColor, profileBackgroundImageUrl, profileBackgroundImageUrlHttps, profileBackgroundTile, profileBannerUrl, profileImageUrl, profileImageUrlHttps, profileLinkColor, profileSidebarBorderColor, profileSidebarFillColor, profileTextColor, profileUseBackgroundImage, isProtected, screenName, showAllInlineMedia, tweet, statusesCount, timeZone, url, utcOffset, verified, withheldInCountries, withheldScope);
            this.following = following;

        }

    }
