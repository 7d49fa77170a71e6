/*
 * Wraps the UserItem of one person who liked something and passes it through a Parcel; unlike the
 * info items, it is not Serializable.
 */
package com.soldeno.feedster.items;

import android.os.Parcel;
import android.os.Parcelable;

public class LikeItem implements Parcelable {

    private UserItem userItem;

    /**
     * Builds the user from an id and a name, leaving UserItem's other fields at their defaults.
     */
    public LikeItem(String userId, String name) {
        userItem = new UserItem(userId, name);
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


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null userItem is written as null and read back as null, using UserItem's class loader.
        dest.writeParcelable(this.userItem, flags);
    }

    protected LikeItem(Parcel in) {
        this.userItem = in.readParcelable(UserItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<LikeItem> CREATOR = new Parcelable.Creator<LikeItem>() {
        @Override
        public LikeItem createFromParcel(Parcel source) {
            return new LikeItem(source);
        }

        @Override
        public LikeItem[] newArray(int size) {
            return new LikeItem[size];
        }
    };
}
