/*
 * Room entity with one row per non-null string id, holding a long date and an unread flag. Fields
 * are set only through the constructor, which Room fills from the columns of matching names.
 */
package com.soldeno.feedster.data.local.database.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Reddit {

    @PrimaryKey
    @NonNull
    private String id;

    private long date;
    private boolean isUnread;

    public Reddit(String id, long date, boolean isUnread) {
        this.id = id;
        this.date = date;
        this.isUnread = isUnread;
    }

    public String getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public boolean isUnread() {
        return isUnread;
    }
}
