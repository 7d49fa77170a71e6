/*
 * Holds a dislike count and a flag for whether a dislike has been set, as a mutable value that can
 * be parceled or Java-serialized.
 */
package com.soldeno.feedster.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DisLikeInfoItem implements Parcelable, Serializable {

    private boolean hasDisLiked;
    private int disLikesCount;

    public DisLikeInfoItem() {
        this.hasDisLiked = false;
        this.disLikesCount = 0;
    }

    /**
     * Starts with the given count and the flag set to false; use setHasDisLiked to change the
     * flag.
     */
    public DisLikeInfoItem(int disLikesCount) {
        this.hasDisLiked = false;
        this.disLikesCount = disLikesCount;
    }

    public int getDisLikesCount() {
        return disLikesCount;
    }

    public boolean isHasDisLiked() {
        return hasDisLiked;
    }

    public void setDisLikesCount(int disLikesCount) {
        this.disLikesCount = disLikesCount;
    }

    public void setHasDisLiked(boolean hasDisLiked) {
        this.hasDisLiked = hasDisLiked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as one byte and the count as an int, and the Parcel constructor
        // reads them back in this order, so changing one side breaks the other.
        dest.writeByte(this.hasDisLiked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.disLikesCount);
    }

    protected DisLikeInfoItem(Parcel in) {
        this.hasDisLiked = in.readByte() != 0;
        this.disLikesCount = in.readInt();
    }

    /**
     * Creator required by Parcelable to rebuild instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<DisLikeInfoItem> CREATOR = new Parcelable.Creator<DisLikeInfoItem>() {
        @Override
        public DisLikeInfoItem createFromParcel(Parcel source) {
            return new DisLikeInfoItem(source);
        }

        @Override
        public DisLikeInfoItem[] newArray(int size) {
            return new DisLikeInfoItem[size];
        }
    };
}
