/*
 * Holds whether the user may comment and the comment count. It writes them to a Parcel as a flag
 * byte followed by an int, and it is also Serializable.
 */
package com.soldeno.feedster.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentInfoItem implements Parcelable, Serializable {
	private boolean canComment = false;
	private int commentsCount = 0;

	public CommentInfoItem() {

	}

	/**
	 * Each single-argument constructor sets one field and leaves the other at its default, false
	 * or 0.
	 */
	public CommentInfoItem(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public CommentInfoItem(boolean canComment) {
		this.canComment = canComment;
	}

	public boolean isCanComment() {
		return canComment;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCanComment(boolean canComment) {
		this.canComment = canComment;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	// Comment items are not kept here
	public void setCommentItems(ArrayList<CommentItem> commentItems) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads the byte and then the int, so this order must match it.
		dest.writeByte(this.canComment ? (byte) 1 : (byte) 0);
		dest.writeInt(this.commentsCount);
	}

	protected CommentInfoItem(Parcel in) {
		this.canComment = in.readByte() != 0;
		this.commentsCount = in.readInt();
	}

	public static final Parcelable.Creator<CommentInfoItem> CREATOR
			= new Parcelable.Creator<CommentInfoItem>() {
		@Override
		public CommentInfoItem createFromParcel(final Parcel source) {
			return new CommentInfoItem(source);
		}

		@Override
		public CommentInfoItem[] newArray(final int size) {
			return new CommentInfoItem[size];
		}
	};
}
