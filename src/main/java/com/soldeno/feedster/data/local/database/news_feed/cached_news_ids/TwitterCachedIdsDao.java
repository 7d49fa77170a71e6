/*
 * Declares the operations on the Twitter table of cached post ids, where each row keeps an id, a
 * date and an isUnread flag. Writes add or replace a row, switch the flag for one id, or delete
 * rows older than a cutoff, rows with a given flag, or every row. Reads return all rows, rows
 * filtered by flag, or rows for one id, optionally also filtered by flag.
 */
package com.soldeno.feedster.data.local.database.news_feed.cached_news_ids;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.soldeno.feedster.data.local.database.entities.Twitter;

import java.util.List;

@Dao
public interface TwitterCachedIdsDao {
    @Insert (onConflict = OnConflictStrategy.REPLACE)
    public void addId(Twitter postDB);

    @Query("update Twitter SET isUnread = :isUnread WHERE id = :id")
    public void markId(String id, boolean isUnread);

    /**
     * date < :date is strict, so a row dated exactly at the cutoff survives.
     */
    @Query("delete from Twitter where date < :date")
    public void deleteIds(long date);

    @Query("delete from Twitter where isUnread = :isUnread")
    public void deleteIds(boolean isUnread);

    @Query("delete from Twitter")
    public void deleteAllIds();

    @Query("select * from Twitter")
    public List<Twitter> getAllIds();

    @Query("select * from Twitter where isUnread = :isUnread")
    public List<Twitter> getIds(boolean isUnread);

    @Query("select * from Twitter where id = :id")
    public List<Twitter> getId(String id);

    @Query("select * from Twitter where id = :id and isUnread = :isUnread")
    public List<Twitter> getId(String id, boolean isUnread);
}
