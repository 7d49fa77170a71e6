/*
 * Holds one feed post as a Room entity keyed by id, which can also travel as a Parcelable or be
 * written with Java serialization. Like, dislike, share and comment info, the author, a
 * subscription, a link, attachments and a parent post sit in nested objects, and their getters
 * create empty ones on demand. The display date comes either from setDate or from setDateLong. The
 * short message is rendered from the HTML message, so setMessage must run before
 * setShortMessage(null). Neither form of copying keeps the rendered short message.
 */
package com.soldeno.feedster.items;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Spanned;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.utils.DateUtils;
import com.soldeno.feedster.utils.Utils;
import com.google.api.client.util.DateTime;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Feed kinds are int codes STATUS 0, PHOTO 1, VIDEO 2 and LINK 3, held in feedType; both public
 * constructors start an item as PHOTO.
 */
@Entity
public class FeedItem implements Parcelable, Serializable {

    @Ignore
    public static final int STATUS = 0;
    @Ignore
    public static final int PHOTO = 1;
    @Ignore
    public static final int VIDEO = 2;
    @Ignore
    public static final int LINK = 3;
    /**
     * Network code; the no-argument constructor leaves it at the int default 0, and the other
     * constructor takes it from the caller.
     */
    private int socialType;
    private int feedType;
    private String webLink;
    /**
     * Room primary key; both public constructors start it as an empty string, so it is not null
     * before setId runs.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private String fullName;
    private UserItem userItem;
    /**
     * Display text for the date; setDate fills it only while it is still null or empty, but
     * setDateLong replaces it for any non-zero timestamp.
     */
    private String date;
    private String message;
    /**
     * Rendered view of message, built by setShortMessage; both parcel and serialization skip it,
     * so copies start with null here.
     */
    private Spanned shortMessage;
    private long dateLong;
    private String title;
    private SubscribeItem subscribeItem;
    private ArrayList<AttachmentItem> attachments;
    private FeedItem parentPostItem;
    private LinkItem linkItem;
    private ShareInfoItem shareInfo;
    private LikeInfoItem likeInfo;
    private DisLikeInfoItem disLikeInfo;
    private CommentInfoItem commentInfo;
    private long savedTime;

    public FeedItem() {
        this.feedType = PHOTO;
        this.webLink = "";
        this.id = "";
        this.dateLong = 0L;
        this.fullName = "";
        this.title = "";
        this.message = "";
        this.shortMessage = null;
        this.savedTime = 0L;
    }

    public FeedItem(int socialType) {
        this.socialType = socialType;
        this.feedType = PHOTO;
        this.dateLong = 0L;
        this.webLink = "";
        this.id = "";
        this.fullName = "";
        this.title = "";
        this.message = "";
        this.shortMessage = null;
        this.savedTime = 0L;
    }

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

    /**
     * Creates and keeps an empty UserItem on first call, so callers never see null and edits to
     * the returned object stay on this item; the other nested getters below follow the same
     * pattern.
     */
    public UserItem getUserItem() {
        if (userItem == null) {
            userItem = new UserItem();
        }
        return userItem;
    }

    public String getTitle() {
        return title;
    }

    public SubscribeItem getSubscribeItem() {
        if (subscribeItem == null) {
            subscribeItem = new SubscribeItem();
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
     * The placeholder parent is a fresh FeedItem whose own parent stays null until asked for, so
     * each call adds at most one level.
     */
    public FeedItem getParentPostItem() {
        if (parentPostItem == null) {
            parentPostItem = new FeedItem();
        }
        return parentPostItem;
    }

    public ArrayList<AttachmentItem> getAttachments() {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        return attachments;
    }

    public LinkItem getLinkItem() {
        if (linkItem == null) {
            linkItem = new LinkItem();
        }
        return linkItem;
    }

    public ShareInfoItem getShareInfo() {
        if (shareInfo == null) {
            shareInfo = new ShareInfoItem();
        }
        return shareInfo;
    }

    public LikeInfoItem getLikeInfo() {
        if (likeInfo == null) {
            likeInfo = new LikeInfoItem();
        }
        return likeInfo;
    }

    public DisLikeInfoItem getDisLikeInfo() {
        if (disLikeInfo == null) {
            disLikeInfo = new DisLikeInfoItem();
        }
        return disLikeInfo;
    }

    public CommentInfoItem getCommentInfo() {
        if (commentInfo == null) {
            commentInfo = new CommentInfoItem();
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
     * Keeps the first non-empty value: after setDate("Today"), a later setDate("Monday") changes
     * nothing, while setDateLong with a non-zero value still overwrites it.
     */
    public void setDate(String date) {
        if (getDate() == null || getDate().isEmpty()) {
            this.date = date;
        }
    }

    /**
     * A non-zero value rebuilds date through DateUtils, reading the static application context at
     * call time and passing the value to DateTime as milliseconds since the epoch. A value of 0
     * stores the timestamp but leaves any existing date text, so setDateLong(0) after
     * setDate("Today") keeps "Today".
     */
    public void setDateLong(long dateLong) {
        if (dateLong != 0L) {
            this.date = DateUtils.getDateName(CustomApplication.applicationContext, new DateTime(dateLong));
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
     * Order matters: call this after setMessage, since while message is still null or empty a null
     * argument just stores null. Passing null is also how shortMessage is rebuilt on a parcelled
     * or deserialized copy.
     */
    public void setShortMessage(Spanned shortMessage) {
        // Without an explicit value, render the HTML message instead
        if (shortMessage == null && this.message != null && !this.message.isEmpty()) {
            this.shortMessage = Utils.fromHtml(this.message);
        } else {
            this.shortMessage = shortMessage;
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
     * shortMessage is not Serializable, so it is written as null and comes back null, as with
     * the Parcel form.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The field is nulled only while defaultWriteObject runs; the finally block puts it back,
        // so the live item keeps its rendered text even if writing throws.
        Spanned kept = this.shortMessage;
        this.shortMessage = null;
        try {
            out.defaultWriteObject();
        } finally {
            this.shortMessage = kept;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields in a fixed order that the Parcel constructor must read back in the same
        // order, so a new field goes in at the same spot in both. Nested objects come from the raw
        // fields rather than the lazy getters, so a null one travels as null.
        dest.writeInt(this.socialType);
        dest.writeInt(this.feedType);
        dest.writeString(this.webLink);
        dest.writeString(this.id);
        dest.writeString(this.fullName);
        dest.writeString(this.date);
        dest.writeLong(this.dateLong);
        dest.writeParcelable(this.userItem, flags);
        dest.writeParcelable(this.subscribeItem, flags);
        dest.writeParcelable(this.parentPostItem, flags);
        dest.writeString(this.title);
        dest.writeString(this.message);
        // A null list is written as a marker that createTypedArrayList turns back into null;
        // getAttachments then supplies an empty list.
        dest.writeTypedList(this.attachments);
        dest.writeParcelable(this.linkItem, flags);
        dest.writeParcelable(this.shareInfo, flags);
        dest.writeParcelable(this.likeInfo, flags);
        dest.writeParcelable(this.disLikeInfo, flags);
        dest.writeParcelable(this.commentInfo, flags);
        dest.writeLong(this.savedTime);
    }

    /**
     * Mirrors writeToParcel step by step; shortMessage is not in the parcel and starts as null.
     */
    protected FeedItem(Parcel in) {
        this.socialType = in.readInt();
        this.feedType = in.readInt();
        this.webLink = in.readString();
        this.id = in.readString();
        this.fullName = in.readString();
        this.date = in.readString();
        this.dateLong = in.readLong();
        this.userItem = in.readParcelable(UserItem.class.getClassLoader());
        this.subscribeItem = in.readParcelable(SubscribeItem.class.getClassLoader());
        // The parent post is read recursively through FeedItem's own CREATOR, so a chain of
        // parents is restored one level at a time.
        this.parentPostItem = in.readParcelable(FeedItem.class.getClassLoader());
        this.title = in.readString();
        this.message = in.readString();
        this.shortMessage = null;
        this.attachments = in.createTypedArrayList(AttachmentItem.CREATOR);
        this.linkItem = in.readParcelable(LinkItem.class.getClassLoader());
        this.shareInfo = in.readParcelable(ShareInfoItem.class.getClassLoader());
        this.likeInfo = in.readParcelable(LikeInfoItem.class.getClassLoader());
        this.disLikeInfo = in.readParcelable(DisLikeInfoItem.class.getClassLoader());
        this.commentInfo = in.readParcelable(CommentInfoItem.class.getClassLoader());
        this.savedTime = in.readLong();
    }

    public static final Creator<FeedItem> CREATOR = new Creator<FeedItem>() {
        @Override
        public FeedItem createFromParcel(Parcel source) {
            return new FeedItem(source);
        }

        @Override
        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };

}
