/*
 * Holds whether a post can be shared, whether the user already shared it and the share count, for
 * passing through a Parcel or Java serialization.
 */
package com.soldeno.feedster.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ShareInfoItem implements Parcelable, Serializable {

    private boolean canShare;
    private boolean hasShared;
    private int sharesCount;

    /**
     * Defaults are not shareable, not shared and zero shares; the int overload sets only the
     * count, so new ShareInfoItem(3) still has canShare false.
     */
    public ShareInfoItem() {
        this.canShare = false;
        this.hasShared = false;
        this.sharesCount = 0;
    }

    public ShareInfoItem(int sharesCount) {
        this.canShare = false;
        this.hasShared = false;
        this.sharesCount = sharesCount;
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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags go out as bytes 1 or 0 and are read back as byte != 0, in the same order the
        // Parcel constructor reads them.
        dest.writeByte(this.canShare ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasShared ? (byte) 1 : (byte) 0);
        dest.writeInt(this.sharesCount);
    }

    protected ShareInfoItem(Parcel in) {
        this.canShare = in.readByte() != 0;
        this.hasShared = in.readByte() != 0;
        this.sharesCount = in.readInt();
    }

    public static final Parcelable.Creator<ShareInfoItem> CREATOR = new Parcelable.Creator<ShareInfoItem>() {
        @Override
        public ShareInfoItem createFromParcel(Parcel source) {
            return new ShareInfoItem(source);
        }

        @Override
        public ShareInfoItem[] newArray(int size) {
            return new ShareInfoItem[size];
        }
    };

}
