/*
 * Declares the Room operations on the YouTube table: upsert a row, set isUnread by id, delete by
 * date, by flag or everything, and read all rows, rows by flag, or rows with a given id.
 */
package com.soldeno.feedster.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.soldeno.feedster.database.entities.YouTube;

import java.util.List;

@Dao
public interface YoutubeCachedIdsDao {
    @Insert (onConflict = OnConflictStrategy.REPLACE)
    public void addId(YouTube postDB);

    @Query("update YouTube SET isUnread = :isUnread WHERE id = :id")
    public void markId(String id, boolean isUnread);

    /**
     * Strictly older only: a row whose date equals the argument is kept.
     */
    @Query("delete from YouTube where date < :date")
    public void deleteIds(long date);

    @Query("delete from YouTube where isUnread = :isUnread")
    public void deleteIds(boolean isUnread);

    @Query("delete from YouTube")
    public void deleteAllIds();

    @Query("select * from YouTube")
    public List<YouTube> getAllIds();

    @Query("select * from YouTube where isUnread = :isUnread")
    public List<YouTube> getIds(boolean isUnread);

    /**
     * Returns a list, empty when no row has the id, rather than a single item.
     */
    @Query("select * from YouTube where id = :id")
    public List<YouTube> getId(String id);
}
