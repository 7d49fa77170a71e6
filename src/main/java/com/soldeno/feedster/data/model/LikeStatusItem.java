/*
 * Carries the result of a like or dislike action: an action string and either like or dislike
 * info.
 */
package com.soldeno.feedster.data.model;

public class LikeStatusItem {
    public static final String LIKE = "Like";
    public static final String DISLIKE = "DisLike";

    private LikeInfoItem likeInfoItem;
    private DisLikeInfoItem disLikeInfoItem;
    private String action;
    private String likeType;

    /**
     * Sets likeInfoItem only; disLikeInfoItem and likeType stay null.
     */
    public LikeStatusItem(LikeInfoItem likeInfoItem, String action) {
        this.likeInfoItem = likeInfoItem;
        this.action = action;
    }

    /**
     * The only way to set likeType, since there is no setter for it.
     */
    public LikeStatusItem(LikeInfoItem likeInfoItem, String action, String likeType) {
        this.likeInfoItem = likeInfoItem;
        this.action = action;
        this.likeType = likeType;
    }

    /**
     * Sets disLikeInfoItem only, so getLikeInfoItem returns null for items built this way.
     */
    public LikeStatusItem(DisLikeInfoItem disLikeInfoItem, String action) {
        this.disLikeInfoItem = disLikeInfoItem;
        this.action = action;
    }

    public LikeInfoItem getLikeInfoItem() {
        return likeInfoItem;
    }

    public DisLikeInfoItem getDisLikeInfoItem() {
        return disLikeInfoItem;
    }

    public String getAction() {
        return action;
    }

    public String getLikeType() {
        return likeType;
    }

    public void setLikeInfoItem(LikeInfoItem likeInfoItem) {
        this.likeInfoItem = likeInfoItem;
    }

    public void setDisLikeInfoItem(DisLikeInfoItem disLikeInfoItem) {
        this.disLikeInfoItem = disLikeInfoItem;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
