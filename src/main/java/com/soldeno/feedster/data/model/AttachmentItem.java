/*
 * Describes one media attachment with a type code, a content-type code, text, image and video
 * URLs, playback data and an optional size item. The static predicates combine the two codes to
 * decide whether an attachment is playable, is playable by a player, or counts as video. Instances
 * move between components as a Parcel, where writeToParcel and the Parcel constructor must handle
 * the same fields in the same order. Instances can also be Java-serialized.
 */
package com.soldeno.feedster.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AttachmentItem implements Parcelable, Serializable {
	/**
	 * Both type and contentType draw on these codes, and the predicates compare either field
	 * against them.
	 */
	public static final int IMAGE = 0;
	public static final int VIDEO = 1;
	public static final int WEB_LINK = 2;
	public static final int EMBED = 3;
	public static final int GIF = 4;

	/**
	 * The argument must be non-null, because getType is called on it directly. A VIDEO is playable
	 * unless its content type is EMBED or WEB_LINK, and any GIF is playable whatever its content
	 * type. For example, VIDEO with the default content type -1 gives true, and VIDEO with EMBED
	 * gives false.
	 */
	public static boolean isPlayableAttachment(AttachmentItem attachmentItem) {
		return (attachmentItem.getType() == VIDEO
				   && attachmentItem.getContentType() != EMBED
				   && attachmentItem.getContentType() != WEB_LINK)
					   || attachmentItem.getType() == GIF;
	}

	/**
	 * A GIF with content type GIF is playable but not player-playable. A GIF with content type
	 * VIDEO passes both checks.
	 */
	public static boolean isPlayerPlayableAttachment(AttachmentItem attachmentItem) {
		return isPlayableAttachment(attachmentItem) && attachmentItem.getContentType() != GIF;
	}

	/**
	 * Unlike isPlayableAttachment, a VIDEO counts here whatever its content type, so a VIDEO with
	 * EMBED is a video but not playable. A GIF counts only when its content type is VIDEO.
	 */
	public static boolean isVideoAttachment(AttachmentItem attachmentItem) {
		return attachmentItem.getType() == VIDEO || (attachmentItem.getType() == GIF && attachmentItem.getContentType() == VIDEO);
	}

	private String id = "";
	private int type = IMAGE;
	/**
	 * -1 equals none of the codes, so no content-type comparison in the predicates matches until
	 * it is set.
	 */
	private int contentType = -1;
	private String title = "";
	private String description = "";
	private String embed = "";
	private String videoUrl = "";
	private long videoLength = 0;
	/**
	 * Because this field is transient, Java serialization restores it as 0, while writeToParcel
	 * does carry it.
	 */
	private transient long videoCurrentPosition = 0;
	private boolean isStream = false;
	private String imageUrl = "";
	private String imagePathName = "";
	private int viewsCount = 0;

	/**
	 * No constructor fills this field, so it stays null unless it is set.
	 */
	private AttachmentSizeItem attachmentSizeItem;

	public AttachmentItem() {
	}

	public AttachmentItem(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public AttachmentItem(String imagePathName, String imageUrl) {
		this.imageUrl = imageUrl;
		this.imagePathName = imagePathName;
	}

	/* Getters and setters start */

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getContentType() {
		return contentType;
	}

	public String getImagePathName() {
		return imagePathName;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getEmbed() {
		return embed;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public long getVideoLength() {
		return videoLength;
	}

	public long getVideoCurrentPosition() {
		return videoCurrentPosition;
	}

	public boolean isStream() {
		return isStream;
	}

	public AttachmentSizeItem getAttachmentSizeItem() {
		return attachmentSizeItem;
	}

	public int getViewsCount() {
		return viewsCount;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public void setImagePathName(String imagePathName) {
		this.imagePathName = imagePathName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setEmbed(String embed) {
		this.embed = embed;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setVideoLength(long videoLength) {
		this.videoLength = videoLength;
	}

	public void setVideoCurrentPosition(long videoCurrentPosition) {
		this.videoCurrentPosition = videoCurrentPosition;
	}

	public void setStream(boolean stream) {
		isStream = stream;
	}

	public void setAttachmentSizeItem(AttachmentSizeItem attachmentSizeItem) {
		this.attachmentSizeItem = attachmentSizeItem;
	}

	public void setViewsCount(int viewsCount) {
		this.viewsCount = viewsCount;
	}

	/* Getters and setters end */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each write here must line up with the read in the same position in the Parcel
		// constructor, or every later value shifts.
		dest.writeString(this.id);
		dest.writeInt(this.type);
		dest.writeInt(this.contentType);
		dest.writeString(this.title);
		dest.writeString(this.description);
		dest.writeString(this.embed);
		dest.writeString(this.videoUrl);
		dest.writeLong(this.videoLength);
		dest.writeLong(this.videoCurrentPosition);
		// The boolean goes out as 1 or 0, and any nonzero byte reads back as true.
		dest.writeByte(this.isStream ? (byte) 1 : (byte) 0);
		dest.writeString(this.imageUrl);
		dest.writeString(this.imagePathName);
		dest.writeInt(this.viewsCount);
		dest.writeParcelable(this.attachmentSizeItem, flags);
	}

	protected AttachmentItem(Parcel in) {
		this.id = in.readString();
		this.type = in.readInt();
		this.contentType = in.readInt();
		this.title = in.readString();
		this.description = in.readString();
		this.embed = in.readString();
		this.videoUrl = in.readString();
		this.videoLength = in.readLong();
		this.videoCurrentPosition = in.readLong();
		this.isStream = in.readByte() != 0;
		this.imageUrl = in.readString();
		this.imagePathName = in.readString();
		this.viewsCount = in.readInt();
		// The class loader of AttachmentSizeItem lets the nested object be built when unparceling.
		this.attachmentSizeItem = in.readParcelable(AttachmentSizeItem.class.getClassLoader());
	}

	/**
	 * Parcelable looks up this static field to rebuild single instances and arrays.
	 */
	public static final Creator<AttachmentItem> CREATOR
			= new Creator<AttachmentItem>() {
		@Override
		public AttachmentItem createFromParcel(final Parcel source) {
			return new AttachmentItem(source);
		}

		@Override
		public AttachmentItem[] newArray(final int size) {
			return new AttachmentItem[size];
		}
	};
}
