/*
 * Declares the Room queries on the Instagram table of cached post ids, with one row per id holding
 * its date in epoch milliseconds and an unread mark; CachedNewsIdsLocalDataSource calls them for
 * social type 1.
 */
package com.soldeno.feedster.data.local.database.news_feed.cached_news_ids;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.soldeno.feedster.data.local.database.entities.Instagram;

import java.util.List;

@Dao
public interface InstagramCachedIdsDao {
    /**
     * On a conflict with an existing row, the new row replaces it instead of the insert failing.
     */
    @Insert (onConflict = OnConflictStrategy.REPLACE)
    public void addId(Instagram postDB);

    @Query("update Instagram SET isUnread = :isUnread WHERE id = :id")
    public void markId(String id, boolean isUnread);

    /**
     * deleteCachedIdsByDate passes now minus the period, so rows stamped before that moment are
     * removed.
     */
    @Query("delete from Instagram where date < :date")
    public void deleteIds(long date);

    @Query("delete from Instagram where isUnread = :isUnread")
    public void deleteIds(boolean isUnread);

    @Query("delete from Instagram")
    public void deleteAllIds();

    @Query("select * from Instagram")
    public List<Instagram> getAllIds();

    @Query("select * from Instagram where isUnread = :isUnread")
    public List<Instagram> getIds(boolean isUnread);

    @Query("select * from Instagram where id = :id")
    public List<Instagram> getId(String id);

    /**
     * isUnread passes true, and an empty list means the id is not stored as unread.
     */
    @Query("select * from Instagram where id = :id and isUnread = :isUnread")
    public List<Instagram> getId(String id, boolean isUnread);
}
