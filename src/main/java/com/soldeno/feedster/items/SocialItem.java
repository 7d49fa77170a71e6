/*
 * Describes one social network in a list of sources: a type code, whether it is added and
 * authorized, and two badges worked out from the type. YOUTUBE through FACEBOOK are codes 0 to 6,
 * and AD is -1, which is the type the no-argument constructor gives. It passes through a Parcel or
 * Java serialization.
 */
package com.soldeno.feedster.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SocialItem implements Serializable, Parcelable {

    public static final int YOUTUBE = 0;
    public static final int INSTAGRAM = 1;
    public static final int TWITTER = 2;
    public static final int FEEDLY = 3;
    public static final int REDDIT = 4;
    public static final int VK = 5;
    public static final int FACEBOOK = 6;
    public static final int AD = -1;

    private int type;
    private boolean isAdded;
    private boolean isAuthorized;
    private boolean isNew;
    private boolean isUpdated;

    public SocialItem() {
        this.type = AD;
        this.isAdded = false;
        this.isAuthorized = false;
        this.isUpdated = false;
    }

    /**
     * Only type comes from the caller; isAuthorized keeps Java's default of false.
     */
    public SocialItem(int type) {
        this.type = type;
        this.isAdded = false;
        this.isUpdated = false;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public void setAuthorized(boolean authorized) {
        isAuthorized = authorized;
    }

    public int getType() {
        return type;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public boolean isAuthorized() {
        return isAuthorized;
    }

    /**
     * Recomputes the flag from type on every call and stores it, true only for INSTAGRAM;
     * isUpdated below does the same and is true only for FEEDLY.
     */
    public boolean isNew() {
        isNew = false;
        switch (type) {
            case INSTAGRAM:
                isNew = true;
                break;
        }
        return isNew;
    }

    public boolean isUpdated() {
        isUpdated = false;
        switch (type) {
            case FEEDLY:
                isUpdated = true;
                break;
        }
        return isUpdated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // isNew and isUpdated are written from their stored fields, which hold whatever was last
        // put there, either a getter's last result or a parcelled value; the Parcel constructor
        // reads them back in this same order.
        dest.writeInt(this.type);
        dest.writeByte(this.isAdded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAuthorized ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUpdated ? (byte) 1 : (byte) 0);
    }

    protected SocialItem(Parcel in) {
        this.type = in.readInt();
        this.isAdded = in.readByte() != 0;
        this.isAuthorized = in.readByte() != 0;
        this.isNew = in.readByte() != 0;
        this.isUpdated = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SocialItem> CREATOR = new Parcelable.Creator<SocialItem>() {
        @Override
        public SocialItem createFromParcel(Parcel source) {
            return new SocialItem(source);
        }

        @Override
        public SocialItem[] newArray(int size) {
            return new SocialItem[size];
        }
    };

}
