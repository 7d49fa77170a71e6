/*
 * Holds whether the user may like a post, whether they already did and the like count, and carries
 * these through a Parcel or Java serialization.
 */
package com.soldeno.feedster.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LikeInfoItem implements Parcelable, Serializable {

    private boolean canLike;
    private boolean hasLiked;
    private int likesCount;

    /**
     * Defaults are cannot like, not liked and zero likes; the int and boolean overloads below each
     * set only one of these, so new LikeInfoItem(5) gives count 5 and new LikeInfoItem(true) gives
     * canLike with count 0.
     */
    public LikeInfoItem() {
        this.canLike = false;
        this.hasLiked = false;
        this.likesCount = 0;
    }

    public LikeInfoItem(int likesCount) {
        this.canLike = false;
        this.hasLiked = false;
        this.likesCount = likesCount;
    }

    public LikeInfoItem(boolean canLike) {
        this.canLike = canLike;
        this.hasLiked = false;
        this.likesCount = 0;
    }

    public boolean isCanLike() {
        return canLike;
    }

    public boolean isHasLiked() {
        return hasLiked;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setCanLike(boolean canLike) {
        this.canLike = canLike;
    }

    public void setHasLiked(boolean hasLiked) {
        this.hasLiked = hasLiked;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as bytes 1 or 0 and are read back as byte != 0; the field order here
        // must match the Parcel constructor.
        dest.writeByte(this.canLike ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasLiked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.likesCount);
    }

    protected LikeInfoItem(Parcel in) {
        this.canLike = in.readByte() != 0;
        this.hasLiked = in.readByte() != 0;
        this.likesCount = in.readInt();
    }

    public static final Parcelable.Creator<LikeInfoItem> CREATOR = new Parcelable.Creator<LikeInfoItem>() {
        @Override
        public LikeInfoItem createFromParcel(Parcel source) {
            return new LikeInfoItem(source);
        }

        @Override
        public LikeInfoItem[] newArray(int size) {
            return new LikeInfoItem[size];
        }
    };
}
