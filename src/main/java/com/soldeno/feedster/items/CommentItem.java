/*
 * Represents one comment with its user, text, attachments, reaction info, removal flag and reply
 * paging strings. Several getters create an empty object when their field is null, so callers get
 * a usable default even after null values are unparceled; getCommentInfoItem and getDate can still
 * return null. Unlike the info items it holds, the class is Parcelable only. Its parcel layout is
 * fixed by the matching order of writeToParcel and the Parcel constructor.
 */
package com.soldeno.feedster.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CommentItem implements Parcelable {

    private String id;
    private UserItem userItem;
    private String message;
    private ArrayList<AttachmentItem> attachmentItems;
    private CommentInfoItem commentInfoItem;
    private LikeInfoItem likeInfoItem;
    private DisLikeInfoItem disLikeInfoItem;
    private boolean isCanRemove;
    private String date;
    private String replier;
    private int repliesCount;
    private String repliesAfterPaging;
    private String repliesBeforePaging;

    /**
     * All strings default to empty except date. The user, the attachment list and the info objects
     * stay null until a getter or setter fills them.
     */
    public CommentItem() {
        this.id = "";
        this.message = "";
        this.isCanRemove = false;
        this.replier = "";
        this.repliesCount = 0;
        this.repliesAfterPaging = "";
        this.repliesBeforePaging = "";
    }

    public String getId() {
        return id;
    }

    /**
     * Creates and stores an empty UserItem on first use, so later calls return that same instance
     * and changes made to it stay on this comment.
     */
    public UserItem getUserItem() {
        if (userItem == null)
            userItem = new UserItem();
        return userItem;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The list is created once and kept, so items added to the returned list become part of this
     * comment.
     */
    public ArrayList<AttachmentItem> getAttachmentItems() {
        if (attachmentItems == null)
            attachmentItems = new ArrayList<>();
        return attachmentItems;
    }

    /**
     * There is no lazy default here, so this returns null until setCommentInfoItem is called or a
     * parceled value is read.
     */
    public CommentInfoItem getCommentInfoItem() {
        return commentInfoItem;
    }

    public LikeInfoItem getLikeInfoItem() {
        if (likeInfoItem == null)
            likeInfoItem = new LikeInfoItem();
        return likeInfoItem;
    }

    public DisLikeInfoItem getDisLikeInfoItem() {
        if (disLikeInfoItem == null)
            disLikeInfoItem = new DisLikeInfoItem();
        return disLikeInfoItem;
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeParcelable(this.userItem, flags);
        dest.writeString(this.message);
        // writeTypedList stores a null list as a length of -1, which createTypedArrayList reads
        // back as null; getAttachmentItems then replaces it with an empty list.
        dest.writeTypedList(this.attachmentItems);
        // Null nested objects are written as null markers and read back as null, so the lazy
        // defaults still work on unparceled comments.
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

    /**
     * Must read in the exact write order. The typed list uses AttachmentItem.CREATOR directly,
     * while the nested objects use their class loaders.
     */
    protected CommentItem(Parcel in) {
        this.id = in.readString();
        this.userItem = in.readParcelable(UserItem.class.getClassLoader());
        this.message = in.readString();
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

    /**
     * Creator that the Parcelable contract requires for rebuilding comments and comment arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<CommentItem> CREATOR = new Parcelable.Creator<CommentItem>() {
        @Override
        public CommentItem createFromParcel(Parcel source) {
            return new CommentItem(source);
        }

        @Override
        public CommentItem[] newArray(int size) {
            return new CommentItem[size];
        }
    };
}
