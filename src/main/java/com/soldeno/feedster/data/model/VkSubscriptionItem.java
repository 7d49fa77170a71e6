/*
 * Gson mapping of one VK subscription entry: a numeric id, name, screen name, three photo fields
 * and two integer flags exposed as booleans.
 */
package com.soldeno.feedster.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VkSubscriptionItem {

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("screen_name")
    @Expose
    private String screenName;

    /**
     * Boxed as Integer, so a missing key stays null instead of becoming 0.
     */
    @SerializedName("is_member")
    @Expose
    private Integer isMember;

    @SerializedName("has_photo")
    @Expose
    private Integer hasPhoto;

    @SerializedName("photo_50")
    @Expose
    private String photo50;

    @SerializedName("photo_100")
    @Expose
    private String photo100;

    @SerializedName("photo_200")
    @Expose
    private String photo200;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getPhoto50() {
        return photo50;
    }

    public String getPhoto100() {
        return photo100;
    }

    public String getPhoto200() {
        return photo200;
    }

    public boolean isMember() {
        // Treats null and every value except 1 as false. For example, is_member 1 gives true,
        // while 0 or an absent key gives false; hasPhoto() follows the same rule.
        return isMember != null && isMember == 1;
    }

    public boolean hasPhoto() {
        return hasPhoto != null && hasPhoto == 1;
    }

}
