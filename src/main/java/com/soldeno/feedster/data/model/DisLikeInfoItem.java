/*
 * Holds whether the user has disliked an item and the dislike count. It parcels them as a flag
 * byte and then an int, read back in that order by the Parcel constructor, and it is also
 * Serializable.
 */
package com.soldeno.feedster.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DisLikeInfoItem implements Parcelable, Serializable {
	private boolean hasDisLiked = false;
	private int disLikesCount = 0;

	public DisLikeInfoItem() {

	}

	/**
	 * Leaves hasDisLiked false, and only setHasDisLiked changes it.
	 */
	public DisLikeInfoItem(int disLikesCount) {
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
		// The boolean goes out as 1 or 0, and the constructor treats any nonzero byte as true.
		dest.writeByte(this.hasDisLiked ? (byte) 1 : (byte) 0);
		dest.writeInt(this.disLikesCount);
	}

	protected DisLikeInfoItem(Parcel in) {
		this.hasDisLiked = in.readByte() != 0;
		this.disLikesCount = in.readInt();
	}

	public static final Parcelable.Creator<DisLikeInfoItem> CREATOR
			= new Parcelable.Creator<DisLikeInfoItem>() {
		@Override
		public DisLikeInfoItem createFromParcel(final Parcel source) {
			return new DisLikeInfoItem(source);
		}

		@Override
		public DisLikeInfoItem[] newArray(final int size) {
			return new DisLikeInfoItem[size];
		}
	};
}
