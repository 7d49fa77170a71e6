/*
 * Declares the operations on the Vk table of cached post ids, each row holding an id, a date and
 * an isUnread flag. Writes add or overwrite a row, set the flag for one id, or remove rows older
 * than a cutoff, rows with a given flag, or all rows. Reads fetch all rows, rows by flag, or the
 * rows for one id, with or without a flag filter.
 */
package com.soldeno.feedster.data.local.database.news_feed.cached_news_ids;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.soldeno.feedster.data.local.database.entities.Vk;

import java.util.List;

@Dao
public interface VkCachedIdsDao {
    @Insert (onConflict = OnConflictStrategy.REPLACE)
    public void addId(Vk postDB);

    /**
     * Changes only the flag; id and date stay as stored, and an unknown id updates nothing.
     */
    @Query("update Vk SET isUnread = :isUnread WHERE id = :id")
    public void markId(String id, boolean isUnread);

    @Query("delete from Vk where date < :date")
    public void deleteIds(long date);

    @Query("delete from Vk where isUnread = :isUnread")
    public void deleteIds(boolean isUnread);

    @Query("delete from Vk")
    public void deleteAllIds();

    @Query("select * from Vk")
    public List<Vk> getAllIds();

    @Query("select * from Vk where isUnread = :isUnread")
    public List<Vk> getIds(boolean isUnread);

    @Query("select * from Vk where id = :id")
    public List<Vk> getId(String id);

    @Query("select * from Vk where id = :id and isUnread = :isUnread")
    public List<Vk> getId(String id, boolean isUnread);
}
