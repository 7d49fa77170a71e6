/*
 * Holds a user profile: id, display name, screen name, avatar name and URL, an optional avatar
 * Uri, and a flag saying whether an avatar exists. It is marked as a Room entity and also
 * implements Parcelable and Serializable. The Parcel path writes and reads all seven fields in one
 * fixed order. Every constructor fills the strings with empty values and leaves hasAvatar false,
 * so only avatarUri starts out null.
 */
package com.soldeno.feedster.data.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;

import java.io.Serializable;

@Entity
public class UserItem implements Parcelable, Serializable {


    private String userId;
    private String name;
    private String screenName;
    private String avatarName;
    private String avatarUrl;
    private Uri avatarUri;
    private boolean hasAvatar;


    public UserItem() {
        userId = "";
        name = "";
        screenName = "";
        avatarName ="";
        avatarUrl = "";
        hasAvatar = false;
    }

    /**
     * Name-only form; userId stays empty.
     */
    public UserItem(String name) {
        userId = "";
        this.name = name;
        screenName = "";
        avatarName ="";
        avatarUrl = "";
        hasAvatar = false;
    }

    public UserItem(String userId, String name) {
        this.userId = userId;
        this.name = name;
        screenName = "";
        avatarName ="";
        avatarUrl = "";
        hasAvatar = false;
    }



    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarName() {
        return avatarName;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Uri getAvatarUri() {
        return avatarUri;
    }

    /**
     * Returns the stored flag only. It is not derived from avatarUrl or avatarUri, so it changes
     * only through setHasAvatar or a parcel.
     */
    public boolean isHasAvatar() {
        return hasAvatar;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setAvatarName(String image) {
        this.avatarName = image;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setAvatarUri(Uri avatarUri) {
        this.avatarUri = avatarUri;
    }

    public void setHasAvatar(boolean hasAvatar) {
        this.hasAvatar = hasAvatar;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.screenName);
        dest.writeString(this.avatarName);
        dest.writeString(this.avatarUrl);
        // writeParcelable accepts null, which matters because avatarUri stays null unless
        // setAvatarUri was called.
        dest.writeParcelable(this.avatarUri, flags);
        dest.writeByte(this.hasAvatar ? (byte) 1 : (byte) 0);
    }

    protected UserItem(Parcel in) {
        this.userId = in.readString();
        this.name = in.readString();
        this.screenName = in.readString();
        this.avatarName = in.readString();
        this.avatarUrl = in.readString();
        // Uri's class loader lets the Parcel rebuild the Uri. This read must stay between
        // avatarUrl and hasAvatar to match writeToParcel.
        this.avatarUri = in.readParcelable(Uri.class.getClassLoader());
        this.hasAvatar = in.readByte() != 0;
    }

    public static final Creator<UserItem> CREATOR = new Creator<UserItem>() {
        @Override
        public UserItem createFromParcel(Parcel source) {
            return new UserItem(source);
        }

        @Override
        public UserItem[] newArray(int size) {
            return new UserItem[size];
        }
    };
}
