/*
 * Holds a post's like state: whether the user can like, whether they have liked, and the count. It
 * can be passed as a Parcelable or serialized. Each constructor sets the fields it does not take
 * to false or 0.
 */
package com.soldeno.feedster.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LikeInfoItem implements Parcelable, Serializable {
    private boolean canLike;
    private boolean hasLiked;
    private int likesCount;

    public LikeInfoItem() {
        canLike = false;
        hasLiked = false;
        likesCount = 0;
    }

    /**
     * For counts alone: canLike stays false, so a like control stays off unless setCanLike is
     * called.
     */
    public LikeInfoItem(int likesCount) {
        canLike = false;
        hasLiked = false;
        this.likesCount = likesCount;
    }

    /**
     * Sets permission only; likesCount starts at 0.
     */
    public LikeInfoItem(boolean canLike) {
        this.canLike = canLike;
        hasLiked = false;
        likesCount = 0;
    }

    /**
     * Reads two bytes and then an int, in the order writeToParcel writes them; any non-zero byte
     * counts as true.
     */
    protected LikeInfoItem(Parcel in) {
        canLike = in.readByte() != 0;
        hasLiked = in.readByte() != 0;
        likesCount = in.readInt();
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
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as bytes 1 or 0 to match the reads in the Parcel constructor.
        dest.writeByte((byte) (canLike ? 1 : 0));
        dest.writeByte((byte) (hasLiked ? 1 : 0));
        dest.writeInt(likesCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LikeInfoItem> CREATOR = new Creator<LikeInfoItem>() {
        @Override
        public LikeInfoItem createFromParcel(Parcel in) {
            return new LikeInfoItem(in);
        }

        @Override
        public LikeInfoItem[] newArray(int size) {
            return new LikeInfoItem[size];
        }
    };
}
