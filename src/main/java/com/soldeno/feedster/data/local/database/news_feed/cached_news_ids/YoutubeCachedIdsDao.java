/*
 * Room queries over the YouTube table of cached post ids: rows are added, marked read or unread by
 * id, deleted by date or by flag, and listed.
 */
package com.soldeno.feedster.data.local.database.news_feed.cached_news_ids;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.soldeno.feedster.data.local.database.entities.YouTube;

import java.util.List;

@Dao
public interface YoutubeCachedIdsDao {
    /**
     * A row that clashes on a unique key is replaced whole, so adding an id again also overwrites
     * its stored isUnread and date.
     */
    @Insert (onConflict = OnConflictStrategy.REPLACE)
    public void addId(YouTube postDB);

    @Query("update YouTube SET isUnread = :isUnread WHERE id = :id")
    public void markId(String id, boolean isUnread);

    /**
     * The comparison is strict: rows whose date equals the cutoff are kept.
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
     * Returns an empty list, not null, when no row has the id.
     */
    @Query("select * from YouTube where id = :id")
    public List<YouTube> getId(String id);

    @Query("select * from YouTube where id = :id and isUnread = :isUnread")
    public List<YouTube> getId(String id, boolean isUnread);
}
