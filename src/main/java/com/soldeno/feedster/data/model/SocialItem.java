/*
 * Describes one social network entry: an int type code taken from the constants below, plus added
 * and authorized flags, with a display name derived from the type. Items can be stored by Java
 * serialization or passed between Android components as a Parcel, and writeToParcel and the Parcel
 * constructor share one field order. Callers never set the new and updated flags; isNew() and
 * isUpdated() recompute them from the type each time they run.
 */
package com.soldeno.feedster.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.R;

import java.io.Serializable;

public class SocialItem implements Serializable, Parcelable {

    /**
     * AD and ALL are negative, so they cannot collide with the network codes 0 to 6.
     */
    public static final int AD = -1;
    public static final int ALL = -2;
    public static final int YOUTUBE = 0;
    public static final int INSTAGRAM = 1;
    public static final int TWITTER = 2;
    public static final int FEEDLY = 3;
    public static final int REDDIT = 4;
    public static final int VK = 5;
    public static final int FACEBOOK = 6;


    private int type;
    private boolean isAdded;
    private boolean isAuthorized;
    private boolean isNew;
    private boolean isUpdated;


    public SocialItem() {
        // -1 equals AD, so a default-constructed item reports the AD type until setType is called.
        type = -1;
        isAdded = false;
        isAuthorized = false;
        isUpdated = false;
    }

    public SocialItem(int socialType) {
        type = socialType;
        isAdded = false;
        isUpdated = false;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }

    public void setAuthorized(boolean isActive) {
        this.isAuthorized = isActive;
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

    public boolean isNew() {
        // Recomputes and stores the flag, which is true only for INSTAGRAM. writeToParcel sends
        // the stored value, so on a fresh item that value stays false until this method has run.
        isNew = false;
        if(type==INSTAGRAM) isNew = true;
        return isNew;
    }

    public boolean isUpdated() {
        isUpdated = false;
        // Same pattern as isNew(): true only for REDDIT, and also stored for writeToParcel.
        if(type==REDDIT) isUpdated = true;
        return isUpdated;
    }

    public String getSocialName() {
        // Starts empty, so FACEBOOK, AD and any unlisted code return an empty string.
        String socialName = "";

        switch (type) {
            case YOUTUBE:
                socialName = "Youtube";
                break;

            case INSTAGRAM:
                socialName = "Instagram";
                break;

            case REDDIT:
                socialName = "Reddit";
                break;

            case TWITTER:
                socialName = "Twitter";
                break;

            case FEEDLY:
                socialName = "Feedly";
                break;

            case VK:
                socialName = "Vk";
                break;

            case ALL:
                // ALL is the only case read from a string resource, so only its name follows the
                // app's resources.
                socialName = CustomApplication.applicationContext.getString(R.string.news_feed_all);
                break;

        }
        return socialName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is the type int, then one byte per flag (1 for true, 0 for false); the Parcel
        // constructor reads in exactly this order.
        dest.writeInt(this.type);
        dest.writeByte(this.isAdded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAuthorized ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUpdated ? (byte) 1 : (byte) 0);
    }

    protected SocialItem(Parcel in) {
        this.type = in.readInt();
        // Any nonzero byte reads as true.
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
