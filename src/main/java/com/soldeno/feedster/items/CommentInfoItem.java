/*
 * Holds comment metadata: a permission flag and a comment count. It can be parceled or
 * Java-serialized, and the parcel carries only these two fields.
 */
package com.soldeno.feedster.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentInfoItem implements Parcelable, Serializable {

    private boolean canComment;
    private int commentsCount;

    public CommentInfoItem() {
        canComment = false;
        commentsCount = 0;
    }

    /**
     * Each one-argument constructor sets its given field and leaves the other at its default,
     * false or 0.
     */
    public CommentInfoItem(int commentsCount) {
        canComment = false;
        this.commentsCount = commentsCount;
    }

    public CommentInfoItem(boolean canComment) {
        this.canComment = canComment;
        this.commentsCount = 0;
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

    public void setCommentItems(ArrayList<CommentItem>  commentItems) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes out as one byte and the count as an int, and the Parcel constructor reads
        // them back in this same order.
        dest.writeByte(this.canComment ? (byte) 1 : (byte) 0);
        dest.writeInt(this.commentsCount);
    }

    protected CommentInfoItem(Parcel in) {
        this.canComment = in.readByte() != 0;
        this.commentsCount = in.readInt();
    }

    public static final Parcelable.Creator<CommentInfoItem> CREATOR = new Parcelable.Creator<CommentInfoItem>() {
        @Override
        public CommentInfoItem createFromParcel(Parcel source) {
            return new CommentInfoItem(source);
        }

        @Override
        public CommentInfoItem[] newArray(int size) {
            return new CommentInfoItem[size];
        }
    };
}
