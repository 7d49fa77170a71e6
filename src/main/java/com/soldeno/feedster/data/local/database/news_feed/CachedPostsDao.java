/*
 * Room DAO for the cached feed table. It inserts a batch, deletes one item, all items of one
 * social type or every row, and reads the items of one social type.
 */
package com.soldeno.feedster.data.local.database.news_feed;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.soldeno.feedster.data.model.CachedFeedItem;

import java.util.List;

@Dao
public interface CachedPostsDao {

    /**
     * REPLACE overwrites a row whose key clashes instead of failing the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addCachedPosts(List<CachedFeedItem> items);

    @Delete
    void remove(CachedFeedItem item);

    @Query("delete from CachedFeedItem where socialType = :type")
    void remove(int type);

    @Query("delete from CachedFeedItem")
    void removeAll();

    @Query("select * from CachedFeedItem where socialType = :type")
    List<CachedFeedItem> getCachedPostsByType(int type);

}
