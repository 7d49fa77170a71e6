/*
 * Models one feed post as a Room entity that can also be passed as a Parcelable or Java
 * Serializable. The getters for nested objects create an empty instance when the field is null, so
 * callers always get an object back. The setters for date, dateLong and shortMessage fill in
 * derived values, so the order of calls matters. The Parcel constructor and writeToParcel move the
 * same fields in the same order. DateComparator sorts posts newest first.
 */
package com.soldeno.feedster.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.data.local.database.converter.DataConverter;
import com.soldeno.feedster.interfaces.ISocial;
import com.soldeno.feedster.utils.DateUtils;
import com.soldeno.feedster.utils.Utils;
import com.google.api.client.util.DateTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

@Entity
public class FeedItem implements Parcelable, Serializable, ISocial {
    @Ignore
    public static final int STATUS = 0;
    @Ignore
    public static final int PHOTO = 1;
    @Ignore
    public static final int VIDEO = 2;
    @Ignore
    public static final int LINK = 3;

    private int socialType;
    private int feedType;
    private String webLink;
    /**
     * Both constructors start id as an empty string, so two items saved before setId is called
     * would share one primary key.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private String fullName;
    private String date;
    /**
     * Time in milliseconds since the epoch, as passed to DateTime in setDateLong; the comparator
     * sorts by this value.
     */
    private long dateLong;
    private UserItem userItem;
    private String title;
    private SubscribeItem subscribeItem;
    private String message;
    /**
     * A Parcel carries this as a string through DataConverter, because the constructor and
     * writeToParcel convert it each way.
     */
    private Spanned shortMessage;
    private FeedItem parentPostItem;
    private ArrayList<AttachmentItem> attachments;
    private LinkItem linkItem;
    private ShareInfoItem shareInfo;
    private LikeInfoItem likeInfo;
    private DisLikeInfoItem disLikeInfo;
    private CommentInfoItem commentInfo;

    private long savedTime;

    /**
     * socialType stays 0 and date stays null. Nested objects stay null until their getters create
     * them.
     */
    public FeedItem() {
        feedType = PHOTO;
        webLink = "";
        id = "";
        dateLong = 0;
        fullName = "";
        title = "";
        message = "";
        shortMessage = null;
        savedTime = 0;
    }

    /**
     * Same defaults as the no-argument constructor, except that socialType is set.
     */
    public FeedItem(int socialType) {
        this.socialType = socialType;
        feedType = PHOTO;
        dateLong = 0;
        webLink = "";
        id = "";
        fullName = "";
        title = "";
        message = "";
        shortMessage = null;
        savedTime = 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving or adding a field in one
     * method without the other shifts every later read. parentPostItem is read as a nested
     * FeedItem through this same constructor.
     */
    protected FeedItem(Parcel in) {
        socialType = in.readInt();
        feedType = in.readInt();
        webLink = in.readString();
        id = in.readString();
        fullName = in.readString();
        date = in.readString();
        dateLong = in.readLong();
        userItem = in.readParcelable(UserItem.class.getClassLoader());
        subscribeItem = in.readParcelable(SubscribeItem.class.getClassLoader());
        parentPostItem = in.readParcelable(FeedItem.class.getClassLoader());
        title = in.readString();
        message = in.readString();
        shortMessage = DataConverter.toShortMessage(in.readString());
        attachments = in.createTypedArrayList(AttachmentItem.CREATOR);
        linkItem = in.readParcelable(LinkItem.class.getClassLoader());
        shareInfo = in.readParcelable(ShareInfoItem.class.getClassLoader());
        likeInfo = in.readParcelable(LikeInfoItem.class.getClassLoader());
        disLikeInfo = in.readParcelable(DisLikeInfoItem.class.getClassLoader());
        commentInfo = in.readParcelable(CommentInfoItem.class.getClassLoader());
        savedTime = in.readLong();
    }

    @Override
    public int getSocialType() {
        return socialType;
    }

    public int getFeedType() {
        return feedType;
    }

    public String getWebLink() {
        return webLink;
    }

    public String getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getDate() {
        return date;
    }

    public long getDateLong() {
        return dateLong;
    }

    public UserItem getUserItem() {
        // The getter changes state by creating an empty UserItem. writeToParcel reads the fields
        // directly, so a nested object that was never requested is written as null and read back
        // as null.
        if(null == this.userItem) {
            this.userItem = new UserItem();
        }
        return userItem;
    }

    public String getTitle() {
        return title;
    }

    public SubscribeItem getSubscribeItem() {
        if(null == this.subscribeItem) {
            this.subscribeItem = new SubscribeItem();
        }
        return subscribeItem;
    }

    public String getMessage() {
        return message;
    }

    public Spanned getShortMessage() {
        return shortMessage;
    }

    /**
     * An empty FeedItem comes back when no parent was set, so a null check on the result cannot
     * tell whether this post has a parent.
     */
    public FeedItem getParentPostItem() {
        if(null == this.parentPostItem) {
            this.parentPostItem = new FeedItem();
        }
        return parentPostItem;
    }

    public ArrayList<AttachmentItem> getAttachments() {
        if(null == this.attachments) {
            this.attachments = new ArrayList<>();
        }
        return attachments;
    }

    public LinkItem getLinkItem() {
        if(null == this.linkItem) {
            this.linkItem = new LinkItem();
        }
        return linkItem;
    }

    public ShareInfoItem getShareInfo() {
        if(null == this.shareInfo) {
            this.shareInfo = new ShareInfoItem();
        }
        return shareInfo;
    }

    public LikeInfoItem getLikeInfo() {
        if(null == this.likeInfo) {
            this.likeInfo = new LikeInfoItem();
        }
        return likeInfo;
    }

    public DisLikeInfoItem getDisLikeInfo() {
        if(null == this.disLikeInfo) {
            this.disLikeInfo = new DisLikeInfoItem();
        }
        return disLikeInfo;
    }

    public CommentInfoItem getCommentInfo() {
        if(null == this.commentInfo) {
            this.commentInfo = new CommentInfoItem();
        }
        return commentInfo;
    }

    public long getSavedTime() {
        return savedTime;
    }

    public void setSocialType(int socialType) {
        this.socialType = socialType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Only the first non-empty value sticks. After setDateLong(x) with x non-zero has filled in
     * date, a later setDate call is ignored.
     */
    public void setDate(String date) {
        if(null == getDate() || getDate().isEmpty()) {
            this.date = date;
        }
    }

    /**
     * A non-zero value also replaces date with a label from DateUtils. This uses
     * CustomApplication.applicationContext, which must already be set. Passing 0 stores 0 and
     * leaves any earlier date as it is.
     */
    public void setDateLong(long dateLong) {
        if(dateLong != 0) {
            date = DateUtils.getDateName(CustomApplication.applicationContext, new DateTime(dateLong));
        }
        this.dateLong = dateLong;
    }

    public void setUserItem(UserItem userItem) {
        this.userItem = userItem;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubscribeItem(SubscribeItem subscribeItem) {
        this.subscribeItem = subscribeItem;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Passing null builds the value from message through Utils.fromHtml, so setMessage must come
     * first. If message is null or empty, shortMessage becomes null.
     */
    public void setShortMessage(Spanned spanned) {
        if(null == spanned && null != this.message && !this.message.isEmpty()) {
            this.shortMessage = Utils.fromHtml(this.message);
        } else {
            this.shortMessage = spanned;
        }
    }

    public void setParentPostItem(FeedItem parentPostItem) {
        this.parentPostItem = parentPostItem;
    }

    public void setAttachments(ArrayList<AttachmentItem> attachments) {
        this.attachments = attachments;
    }

    public void setLinkItem(LinkItem linkItem) {
        this.linkItem = linkItem;
    }

    public void setShareInfo(ShareInfoItem shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setLikeInfo(LikeInfoItem likeInfo) {
        this.likeInfo = likeInfo;
    }

    public void setDisLikeInfo(DisLikeInfoItem disLikeInfo) {
        this.disLikeInfo = disLikeInfo;
    }

    public void setCommentInfo(CommentInfoItem commentInfo) {
        this.commentInfo = commentInfo;
    }

    public void setSavedTime(long savedTime) {
        this.savedTime = savedTime;
    }

    /**
     * The field order here must match the Parcel constructor one for one; shortMessage goes out as
     * a string through DataConverter.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(socialType);
        dest.writeInt(feedType);
        dest.writeString(webLink);
        dest.writeString(id);
        dest.writeString(fullName);
        dest.writeString(date);
        dest.writeLong(dateLong);
        dest.writeParcelable(userItem, flags);
        dest.writeParcelable(subscribeItem, flags);
        dest.writeParcelable(parentPostItem, flags);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(DataConverter.fromShortMessage(shortMessage));
        dest.writeTypedList(attachments);
        dest.writeParcelable(linkItem, flags);
        dest.writeParcelable(shareInfo, flags);
        dest.writeParcelable(likeInfo, flags);
        dest.writeParcelable(disLikeInfo, flags);
        dest.writeParcelable(commentInfo, flags);
        dest.writeLong(savedTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FeedItem> CREATOR = new Creator<FeedItem>() {
        @Override
        public FeedItem createFromParcel(Parcel in) {
            return new FeedItem(in);
        }

        @Override
        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };

    /**
     * Orders by dateLong, largest first. For example, 200 against 100 gives -1, so the newer post
     * sorts ahead. Explicit comparisons avoid the overflow that casting a difference of two longs
     * to int could cause.
     */
    public static class DateComparator implements Comparator<FeedItem> {
        @Override
        public int compare(FeedItem o1, FeedItem o2) {
            if(o1.getDateLong() == o2.getDateLong()) {
                return 0;
            }

            if(o1.getDateLong() < o2.getDateLong()) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}
