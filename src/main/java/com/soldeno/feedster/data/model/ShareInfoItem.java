/*
 * Holds a post's share state: whether the user can share, whether they have shared, and the share
 * count. It can be passed as a Parcelable or serialized.
 */
package com.soldeno.feedster.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ShareInfoItem implements Parcelable, Serializable {
    private boolean canShare;
    private boolean hasShared;
    private int sharesCount;

    public ShareInfoItem() {
        canShare = false;
        hasShared = false;
        sharesCount = 0;
    }

    /**
     * For counts alone: canShare and hasShared stay false until their setters are called.
     */
    public ShareInfoItem(int sharesCount) {
        canShare = false;
        hasShared = false;
        this.sharesCount = sharesCount;
    }

    /**
     * Reads two bytes and then an int, matching writeToParcel; any non-zero byte means true.
     */
    protected ShareInfoItem(Parcel in) {
        canShare = in.readByte() != 0;
        hasShared = in.readByte() != 0;
        sharesCount = in.readInt();
    }

    public int getSharesCount() {
        return sharesCount;
    }

    public boolean isCanShare() {
        return canShare;
    }

    public boolean isHasShared() {
        return hasShared;
    }

    public void setCanShare(boolean canShare) {
        this.canShare = canShare;
    }

    public void setHasShared(boolean hasShared) {
        this.hasShared = hasShared;
    }

    public void setSharesCount(int sharesCount) {
        this.sharesCount = sharesCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as bytes 1 or 0 so the Parcel constructor can read them back in the same
        // order.
        dest.writeByte((byte) (canShare ? 1 : 0));
        dest.writeByte((byte) (hasShared ? 1 : 0));
        dest.writeInt(sharesCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareInfoItem> CREATOR = new Creator<ShareInfoItem>() {
        @Override
        public ShareInfoItem createFromParcel(Parcel in) {
            return new ShareInfoItem(in);
        }

        @Override
        public ShareInfoItem[] newArray(int size) {
            return new ShareInfoItem[size];
        }
    };
}
