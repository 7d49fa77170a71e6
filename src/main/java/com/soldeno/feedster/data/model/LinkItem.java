/*
 * Describes a link attached to a post: name, description, caption, URL and a small-image flag. It
 * can be passed as a Parcelable or serialized. The default constructor uses empty strings, so its
 * getters return non-null values until a setter passes null.
 */
package com.soldeno.feedster.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LinkItem implements Parcelable, Serializable {
    private String name;
    private String description;
    private String caption;
    private String link;
    private boolean isSmallImageOnly;

    /**
     * Empty strings rather than null, so text can be shown without null checks.
     */
    public LinkItem() {
        name = "";
        description = "";
        caption = "";
        link = "";
        isSmallImageOnly = false;
    }

    /**
     * The strings are stored as given, including null; isSmallImageOnly starts false and changes
     * only through setSmallImageOnly.
     */
    public LinkItem(String name, String description, String caption, String link) {
        this.name = name;
        this.description = description;
        this.caption = caption;
        this.link = link;
        isSmallImageOnly = false;
    }

    /**
     * Reads four strings and then one byte, in the order writeToParcel writes them; a non-zero
     * byte means true.
     */
    protected LinkItem(Parcel in) {
        name = in.readString();
        description = in.readString();
        caption = in.readString();
        link = in.readString();
        isSmallImageOnly = in.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCaption() {
        return caption;
    }

    public String getLink() {
        return link;
    }

    public boolean isSmallImageOnly() {
        return isSmallImageOnly;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSmallImageOnly(boolean smallImageOnly) {
        isSmallImageOnly = smallImageOnly;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(caption);
        dest.writeString(link);
        // The flag is written as byte 1 or 0 because the Parcel constructor reads it back as a
        // byte.
        dest.writeByte((byte) (isSmallImageOnly ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LinkItem> CREATOR = new Creator<LinkItem>() {
        @Override
        public LinkItem createFromParcel(Parcel in) {
            return new LinkItem(in);
        }

        @Override
        public LinkItem[] newArray(int size) {
            return new LinkItem[size];
        }
    };
}
