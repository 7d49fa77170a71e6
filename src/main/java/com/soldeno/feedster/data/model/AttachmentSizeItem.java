/*
 * Writes an attachment's pixel size into a Parcel and reads it back, with CREATOR rebuilding the
 * object through the protected Parcel constructor.
 */
package com.soldeno.feedster.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Width and height of an attachment in pixels. Like its holder AttachmentItem it is Parcelable
 * and Serializable.
 */
public class AttachmentSizeItem implements Parcelable, Serializable {

	private int width;
	private int height;

	public AttachmentSizeItem(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads in this same order, width then height, so reordering either
		// side swaps the two values.
		dest.writeInt(this.width);
		dest.writeInt(this.height);
	}

	protected AttachmentSizeItem(Parcel in) {
		this.width = in.readInt();
		this.height = in.readInt();
	}

	/**
	 * Android finds this field by its name when unparcelling, and newArray gives an empty typed
	 * array of the requested size.
	 */
	public static final Creator<AttachmentSizeItem> CREATOR
			= new Creator<AttachmentSizeItem>() {
		@Override
		public AttachmentSizeItem createFromParcel(final Parcel source) {
			return new AttachmentSizeItem(source);
		}

		@Override
		public AttachmentSizeItem[] newArray(final int size) {
			return new AttachmentSizeItem[size];
		}
	};
}
