/*
 * Wraps the UserItem of one person who liked something so it can be passed as a Parcelable.
 */
package com.soldeno.feedster.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LikeItem implements Parcelable {
    private UserItem userItem;

    /**
     * Builds a new UserItem from the id and name instead of taking an existing one.
     */
    public LikeItem(String id, String fullName) {
        userItem = new UserItem(id, fullName);
    }

    public LikeItem(UserItem userItem) {
        this.userItem = userItem;
    }

    public UserItem getUserItem() {
        return userItem;
    }

    public void setUserItem(UserItem userItem) {
        this.userItem = userItem;
    }

    /**
     * Reads the single nested UserItem written by writeToParcel; a null user written there comes
     * back as null.
     */
    protected LikeItem(Parcel in) {
        userItem = in.readParcelable(UserItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userItem, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LikeItem> CREATOR = new Creator<LikeItem>() {
        @Override
        public LikeItem createFromParcel(Parcel in) {
            return new LikeItem(in);
        }

        @Override
        public LikeItem[] newArray(int size) {
            return new LikeItem[size];
        }
    };
}
