/*
 * Room entity for one stored item: a non-null string id as primary key, a long date and an unread
 * flag. All three are set once in the constructor and read back through getters.
 */
package com.soldeno.feedster.database.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity
public class YouTube {
    /**
     * Room uses this id to identify the row, so each stored item needs a distinct, non-null id.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private long date;
    private boolean isUnread;

    public YouTube(@NonNull String id, long date, boolean isUnread) {
        this.id = id;
        this.date = date;
        this.isUnread = isUnread;
    }

    @NonNull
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
