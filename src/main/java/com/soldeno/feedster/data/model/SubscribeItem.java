/*
 * Holds subscription state for one object: its id, a separate subscription id and a subscribed
 * flag. It can travel by Java serialization or as a Parcel, and writeToParcel and the Parcel
 * constructor must share one field order.
 */
package com.soldeno.feedster.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SubscribeItem implements Serializable, Parcelable {

    private String objectId;
    private String subscriptionId;
    private boolean isSubscribed;



    public SubscribeItem() {
        // Strings start empty rather than null, so they are safe to read until a setter or a
        // parcel stores null.
        objectId = "";
        subscriptionId = "";
        isSubscribed = false;
    }

    public SubscribeItem(boolean isSubscribed, String objectId) {
        this.isSubscribed = isSubscribed;
        this.objectId = objectId;
        // This form leaves the subscription id empty; the three-argument form sets it as well.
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
        // Order is the flag byte (1 or 0), then objectId, then subscriptionId; reordering either
        // side scrambles the values read back.
        dest.writeByte(this.isSubscribed ? (byte) 1 : (byte) 0);
        dest.writeString(this.objectId);
        dest.writeString(this.subscriptionId);
    }

    protected SubscribeItem(Parcel in) {
        this.isSubscribed = in.readByte() != 0;
        this.objectId = in.readString();
        this.subscriptionId = in.readString();
    }

    public static final Creator<SubscribeItem> CREATOR = new Creator<SubscribeItem>() {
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
