/*
 * Declares Room access to cached posts, grouped by the integer socialType column: store a batch,
 * read or clear one type, delete one row, or clear the whole table.
 */
package com.soldeno.feedster.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.soldeno.feedster.items.CachedFeedItem;

import java.util.List;

@Dao
public interface CachedPostsDao {


    /**
     * With REPLACE, a re-cached post overwrites the row it collides with instead of failing the
     * batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addCachedPosts(List<CachedFeedItem> item);

    @Query("select * from CachedFeedItem where socialType = :type")
    List<CachedFeedItem> getCachedPostsByType(int type);

    @Delete
    void remove(CachedFeedItem item);

    @Query("delete from CachedFeedItem where socialType = :type")
    void remove(int type);

    @Query("delete from CachedFeedItem")
    void removeAll();
}
