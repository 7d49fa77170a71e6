/*
 * Declares the Room operations on bookmarked posts, which are stored as FeedItem rows: save or
 * overwrite one, look one up by id, read its saved time, delete one, or page through all of them.
 */
package com.soldeno.feedster.database;

import android.arch.paging.DataSource;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.soldeno.feedster.items.FeedItem;

import java.util.List;

@Dao
public interface BookmarksDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addBookmark(FeedItem item);

    @Query("select * from FeedItem where id = :id")
    List<FeedItem> getBookmarkById(String id);

    /**
     * Newest saved first; the returned factory lets a paged list create fresh sources as the table
     * changes.
     */
    @Query("select * from FeedItem order by savedTime desc")
    DataSource.Factory<Integer, FeedItem> getAllBookmarks();

    @Query("select savedTime from FeedItem where id = :id")
    List<Long> getSavedTimeById(String id);

    @Delete
    void deleteBookmark(FeedItem item);
}
