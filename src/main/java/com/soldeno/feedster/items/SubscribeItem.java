/*
 * Records whether the user follows some object, together with the object's id and the
 * subscription's id, and carries these through a Parcel or Java serialization.
 */
package com.soldeno.feedster.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SubscribeItem implements Serializable, Parcelable {

    private boolean isSubscribed;
    private String objectId;
    private String subscriptionId;

    /**
     * Defaults to not subscribed with both ids as empty strings, so the getters return non-null
     * values until null is passed in.
     */
    public SubscribeItem() {
        this.isSubscribed = false;
        this.objectId = "";
        this.subscriptionId = "";
    }

    public SubscribeItem(boolean isSubscribed, String objectId, String subscriptionId) {
        this.isSubscribed = isSubscribed;
        this.objectId = objectId;
        this.subscriptionId = subscriptionId;
    }

    public String getObjectId() {
        return objectId;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setSubscribed(boolean subscribed) {
        isSubscribed = subscribed;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes out as a byte 1 or 0 and is read back as byte != 0; the two ids follow in
        // the same order the Parcel constructor reads them.
        dest.writeByte(this.isSubscribed ? (byte) 1 : (byte) 0);
        dest.writeString(this.objectId);
        dest.writeString(this.subscriptionId);
    }

    protected SubscribeItem(Parcel in) {
        this.isSubscribed = in.readByte() != 0;
        this.objectId = in.readString();
        this.subscriptionId = in.readString();
    }

    public static final Parcelable.Creator<SubscribeItem> CREATOR = new Parcelable.Creator<SubscribeItem>() {
        @Override
        public SubscribeItem createFromParcel(Parcel source) {
            return new SubscribeItem(source);
        }

        @Override
        public SubscribeItem[] newArray(int size) {
            return new SubscribeItem[size];
        }
    };
}
