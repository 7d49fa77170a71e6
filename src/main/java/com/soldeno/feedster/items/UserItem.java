/*
 * Describes a user through ids, names, avatar details and a hasAvatar flag, as a Room entity that
 * also passes through a Parcel or Java serialization. The constructors give every string an empty
 * default and take from the caller only a name, or a userId and a name.
 */
package com.soldeno.feedster.items;

import android.arch.persistence.room.Entity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

@Entity
public class UserItem implements Parcelable, Serializable {

    private String userId;
    private String name;
    private String screenName;
    private String avatarName;
    private String avatarUrl;
    /**
     * No constructor sets it, so it stays null until setAvatarUri is called or a parcel supplies
     * one.
     */
    private Uri avatarUri;
    /**
     * Changes only through its setter or a parcel; nothing here derives it from avatarUrl or
     * avatarUri.
     */
    private boolean hasAvatar;

    public UserItem() {
        this.userId = "";
        this.name = "";
        this.screenName = "";
        this.avatarName = "";
        this.avatarUrl = "";
        this.hasAvatar = false;
    }

    /**
     * The one-argument form sets only name; userId stays an empty string.
     */
    public UserItem(String name) {
        this.userId = "";
        this.name = name;
        this.screenName = "";
        this.avatarName = "";
        this.avatarUrl = "";
        this.hasAvatar = false;
    }

    public UserItem(String userId, String name) {
        this.userId = userId;
        this.name = name;
        this.screenName = "";
        this.avatarName = "";
        this.avatarUrl = "";
        this.hasAvatar = false;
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

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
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

    /**
     * The field order here must match the Parcel constructor. avatarUri goes through
     * writeParcelable, so a null Uri is written as null and read back as null through Uri's class
     * loader; hasAvatar goes last as a byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.screenName);
        dest.writeString(this.avatarName);
        dest.writeString(this.avatarUrl);
        dest.writeParcelable(this.avatarUri, flags);
        dest.writeByte(this.hasAvatar ? (byte) 1 : (byte) 0);
    }

    protected UserItem(Parcel in) {
        this.userId = in.readString();
        this.name = in.readString();
        this.screenName = in.readString();
        this.avatarName = in.readString();
        this.avatarUrl = in.readString();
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
