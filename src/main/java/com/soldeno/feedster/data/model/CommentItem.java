/*
 * Holds one comment: its author, text, attachments, comment, like and dislike info, removal
 * permission, date, replier, reply count and two reply paging strings. The getters for the author,
 * attachments, like info and dislike info create an empty object on first access when the field is
 * null, so they never return null. getCommentInfoItem, in contrast, can return null. The class is
 * Parcelable but not Serializable, and the parsed Spanned message is kept only in memory.
 */
package com.soldeno.feedster.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import java.util.ArrayList;

public class CommentItem implements Parcelable {
	private String id = "";

	/**
	 * Stays null until it is set or until getUserItem first runs.
	 */
	private UserItem userItem;

	private String message = "";

	private ArrayList<AttachmentItem> attachmentItems;

	private CommentInfoItem commentInfoItem;

	private LikeInfoItem likeInfoItem;

	private DisLikeInfoItem disLikeInfoItem;

	private boolean isCanRemove = false;
	/**
	 * Unlike the other strings, it starts as null rather than empty.
	 */
	private String date;
	private String replier = "";
	private int repliesCount = 0;
	private String repliesAfterPaging = "";
	private String repliesBeforePaging = "";

	/**
	 * Holds a formatted form of the message that is filled only through setParsedMessage. It is
	 * never parceled, so a comment rebuilt from a Parcel has null here until a caller sets it
	 * again.
	 */
	private Spanned parsedMessage = null;

	public CommentItem() {
	}

	public String getId() {
		return id;
	}

	public UserItem getUserItem() {
		// The created object is stored, so later calls return the same instance and changes made
		// through it stay with this comment.
		if (userItem == null)
			this.userItem = new UserItem();
		return userItem;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<AttachmentItem> getAttachmentItems() {
		if (attachmentItems == null)
			this.attachmentItems = new ArrayList<>();
		return attachmentItems;
	}

	/**
	 * Unlike the neighbouring getters, this one creates nothing, so callers must handle null.
	 */
	public CommentInfoItem getCommentInfoItem() {
		return commentInfoItem;
	}

	public LikeInfoItem getLikeInfoItem() {
		if (likeInfoItem == null)
			this.likeInfoItem = new LikeInfoItem();
		return likeInfoItem;
	}

	public DisLikeInfoItem getDisLikeInfoItem() {
		if (disLikeInfoItem == null)
			this.disLikeInfoItem = new DisLikeInfoItem();
		return disLikeInfoItem;
	}

	/* Getters and setters start */

	public boolean isCanRemove() {
		return isCanRemove;
	}

	public String getDate() {
		return date;
	}

	public String getReplier() {
		return replier;
	}

	public int getRepliesCount() {
		return repliesCount;
	}

	public String getRepliesAfterPaging() {
		return repliesAfterPaging;
	}

	public String getRepliesBeforePaging() {
		return repliesBeforePaging;
	}

	public Spanned getParsedMessage() {
		return parsedMessage;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserItem(UserItem userItem) {
		this.userItem = userItem;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setAttachmentItems(ArrayList<AttachmentItem> attachmentItems) {
		this.attachmentItems = attachmentItems;
	}

	public void setCommentInfoItem(CommentInfoItem commentInfoItem) {
		this.commentInfoItem = commentInfoItem;
	}

	public void setLikeInfoItem(LikeInfoItem likeInfoItem) {
		this.likeInfoItem = likeInfoItem;
	}

	public void setDisLikeInfoItem(DisLikeInfoItem disLikeInfoItem) {
		this.disLikeInfoItem = disLikeInfoItem;
	}

	public void setCanRemove(boolean canRemove) {
		isCanRemove = canRemove;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setReplier(String replier) {
		this.replier = replier;
	}

	public void setRepliesCount(int repliesCount) {
		this.repliesCount = repliesCount;
	}

	public void setRepliesAfterPaging(String repliesAfterPaging) {
		this.repliesAfterPaging = repliesAfterPaging;
	}

	public void setRepliesBeforePaging(String repliesBeforePaging) {
		this.repliesBeforePaging = repliesBeforePaging;
	}

	public void setParsedMessage(Spanned parsedMessage) {
		this.parsedMessage = parsedMessage;
	}

	/* Getters and setters end */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		// Fields are written directly rather than through the lazy getters, so parceling creates
		// no empty nested objects. The write order must match the Parcel constructor exactly.
		dest.writeParcelable(this.userItem, flags);
		dest.writeString(this.message);
		// Attachments go out as a typed list and are read back with AttachmentItem.CREATOR, so no
		// class loader is needed for them.
		dest.writeTypedList(this.attachmentItems);
		dest.writeParcelable(this.commentInfoItem, flags);
		dest.writeParcelable(this.likeInfoItem, flags);
		dest.writeParcelable(this.disLikeInfoItem, flags);
		dest.writeByte(this.isCanRemove ? (byte) 1 : (byte) 0);
		dest.writeString(this.date);
		dest.writeString(this.replier);
		dest.writeInt(this.repliesCount);
		dest.writeString(this.repliesAfterPaging);
		dest.writeString(this.repliesBeforePaging);
	}

	protected CommentItem(Parcel in) {
		this.id = in.readString();
		this.userItem = in.readParcelable(UserItem.class.getClassLoader());
		this.message = in.readString();
		// The Spanned text is never written, so this field is set to null after reading.
		this.parsedMessage = null;
		this.attachmentItems = in.createTypedArrayList(AttachmentItem.CREATOR);
		this.commentInfoItem = in.readParcelable(CommentInfoItem.class.getClassLoader());
		this.likeInfoItem = in.readParcelable(LikeInfoItem.class.getClassLoader());
		this.disLikeInfoItem = in.readParcelable(DisLikeInfoItem.class.getClassLoader());
		this.isCanRemove = in.readByte() != 0;
		this.date = in.readString();
		this.replier = in.readString();
		this.repliesCount = in.readInt();
		this.repliesAfterPaging = in.readString();
		this.repliesBeforePaging = in.readString();
	}

	public static final Parcelable.Creator<CommentItem> CREATOR
			= new Parcelable.Creator<CommentItem>() {
		@Override
		public CommentItem createFromParcel(final Parcel source) {
			return new CommentItem(source);
		}

		@Override
		public CommentItem[] newArray(final int size) {
			return new CommentItem[size];
		}
	};
}
