/*
 * Describes one media attachment (image, video, link, embed or GIF) as a mutable bean that can
 * pass between Android components as a Parcelable and also go through Java serialization. Both
 * public constructors fill each String with an empty string and set numbers to defaults, so a
 * fresh item returns empty rather than null text; only attachmentSizeItem starts as null.
 * writeToParcel and the Parcel constructor must list the fields in the same order, because a
 * Parcel is read back by position.
 */
package com.soldeno.feedster.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AttachmentItem implements Parcelable, Serializable {

    /**
     * Values for the type field; a new item defaults to IMAGE.
     */
    public static final int IMAGE = 0;
    public static final int VIDEO = 1;
    public static final int WEB_LINK = 2;
    public static final int EMBED = 3;
    public static final int GIF = 4;

    private String id;
    private int type;
    private int contentType;
    private String title;
    private String description;
    private String embed;
    private String videoUrl;
    private long videoLength;
    private boolean isStream;
    private String imageUrl;
    private String imagePathName;
    private AttachmentSizeItem attachmentSizeItem;
    private int viewsCount;

    public AttachmentItem() {
        id = "";
        type = IMAGE;
        // Defaults to -1, which lies outside the range of the type constants above.
        contentType = -1;
        title = "";
        description = "";
        embed = "";
        videoUrl = "";
        videoLength = 0;
        isStream = false;
        imageUrl = "";
        imagePathName = "";
        viewsCount = 0;
    }

    /**
     * Builds an image attachment from a path name and a URL. The path name comes first, the
     * reverse of the field declaration order, so check the argument order at call sites.
     */
    public AttachmentItem(String imagePathName, String imageUrl) {
        id = "";
        type = IMAGE;
        contentType = -1;
        title = "";
        description = "";
        embed = "";
        videoUrl = "";
        videoLength = 0;
        isStream = false;

        this.imageUrl = imageUrl;
        this.imagePathName = imagePathName;
        viewsCount = 0;
    }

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

    public void setStream(boolean stream) {
        isStream = stream;
    }

    public void setAttachmentSizeItem(AttachmentSizeItem attachmentSizeItem) {
        this.attachmentSizeItem = attachmentSizeItem;
    }

    public void setViewsCount(int viewsCount) {
        this.viewsCount = viewsCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor line by line; viewsCount is
        // written before attachmentSizeItem, unlike the declaration order.
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeInt(this.contentType);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.embed);
        dest.writeString(this.videoUrl);
        dest.writeLong(this.videoLength);
        // The flag is stored as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        dest.writeByte(this.isStream ? (byte) 1 : (byte) 0);
        dest.writeString(this.imageUrl);
        dest.writeString(this.imagePathName);
        dest.writeInt(this.viewsCount);
        // writeParcelable records the class name along with the value, so a null size item is
        // written as a null marker and read back as null.
        dest.writeParcelable(this.attachmentSizeItem, flags);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Any added field needs
     * the same position in both methods.
     */
    protected AttachmentItem(Parcel in) {
        this.id = in.readString();
        this.type = in.readInt();
        this.contentType = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.embed = in.readString();
        this.videoUrl = in.readString();
        this.videoLength = in.readLong();
        this.isStream = in.readByte() != 0;
        this.imageUrl = in.readString();
        this.imagePathName = in.readString();
        this.viewsCount = in.readInt();
        // The class loader of AttachmentSizeItem lets readParcelable create the nested object from
        // the class name stored in the parcel.
        this.attachmentSizeItem = in.readParcelable(AttachmentSizeItem.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract so Parcel and Bundle code can rebuild AttachmentItem
     * instances and arrays of them.
     */
    public static final Parcelable.Creator<AttachmentItem> CREATOR = new Parcelable.Creator<AttachmentItem>() {
        @Override
        public AttachmentItem createFromParcel(Parcel source) {
            return new AttachmentItem(source);
        }

        @Override
        public AttachmentItem[] newArray(int size) {
            return new AttachmentItem[size];
        }
    };
}
