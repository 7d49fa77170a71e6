/*
 * Declares the operations on the Reddit table of cached post ids, whose rows hold an id, a date
 * and an isUnread flag. The operations add or replace a row, set the flag for one id, and delete
 * rows by age, by flag or all at once. They also select all rows, rows with a given flag, or the
 * rows for one id, with or without a flag check.
 */
package com.soldeno.feedster.data.local.database.news_feed.cached_news_ids;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.soldeno.feedster.data.local.database.entities.Reddit;

import java.util.List;

@Dao
public interface RedditCachedIdsDao {
    /**
     * On a key clash the existing row is replaced instead of the insert failing, so re-adding a
     * post overwrites its stored date and flag.
     */
    @Insert (onConflict = OnConflictStrategy.REPLACE)
    public void addId(Reddit postDB);

    @Query("update Reddit SET isUnread = :isUnread WHERE id = :id")
    public void markId(String id, boolean isUnread);

    @Query("delete from Reddit where date < :date")
    public void deleteIds(long date);

    @Query("delete from Reddit where isUnread = :isUnread")
    public void deleteIds(boolean isUnread);

    @Query("delete from Reddit")
    public void deleteAllIds();

    @Query("select * from Reddit")
    public List<Reddit> getAllIds();

    @Query("select * from Reddit where isUnread = :isUnread")
    public List<Reddit> getIds(boolean isUnread);

    @Query("select * from Reddit where id = :id")
    public List<Reddit> getId(String id);

    @Query("select * from Reddit where id = :id and isUnread = :isUnread")
    public List<Reddit> getId(String id, boolean isUnread);
}
