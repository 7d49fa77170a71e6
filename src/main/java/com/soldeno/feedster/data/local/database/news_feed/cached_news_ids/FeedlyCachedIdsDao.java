/*
 * Declares the Room queries on the Feedly table of cached post ids, where each row holds an id, a
 * date in epoch milliseconds and an unread mark; CachedNewsIdsLocalDataSource calls these and
 * FeedlyCachedIdsDao_Impl runs them.
 */
package com.soldeno.feedster.data.local.database.news_feed.cached_news_ids;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.soldeno.feedster.data.local.database.entities.Feedly;

import java.util.List;

@Dao
public interface FeedlyCachedIdsDao {
    @Insert (onConflict = OnConflictStrategy.REPLACE)
    public void addId(Feedly postDB);

    @Query("update Feedly SET isUnread = :isUnread WHERE id = :id")
    public void markId(String id, boolean isUnread);

    /**
     * Removes rows dated strictly before the cutoff, yet deleteCachedIdsByDate has no Feedly case,
     * so nothing shown reaches this.
     */
    @Query("delete from Feedly where date < :date")
    public void deleteIds(long date);

    @Query("delete from Feedly where isUnread = :isUnread")
    public void deleteIds(boolean isUnread);

    @Query("delete from Feedly")
    public void deleteAllIds();

    @Query("select * from Feedly")
    public List<Feedly> getAllIds();

    @Query("select * from Feedly where isUnread = :isUnread")
    public List<Feedly> getIds(boolean isUnread);

    @Query("select * from Feedly where id = :id")
    public List<Feedly> getId(String id);

    /**
     * isIdCached passes false and isUnread passes true; callers test only emptiness.
     */
    @Query("select * from Feedly where id = :id and isUnread = :isUnread")
    public List<Feedly> getId(String id, boolean isUnread);
}
