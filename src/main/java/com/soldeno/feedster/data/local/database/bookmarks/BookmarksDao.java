/*
 * Declares the Room queries for bookmarked feed items: a paged newest-first list, whole-row or
 * savedTime-only lookups by id, an insert that replaces any row with the same key, and a delete.
 */
package com.soldeno.feedster.data.local.database.bookmarks;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.soldeno.feedster.data.model.FeedItem;

import java.util.List;

@Dao
public interface BookmarksDao {
	@Query("select * from FeedItem order by savedTime desc")
	DataSource.Factory<Integer, FeedItem> getAllBookmarks();

	@Query("select * from FeedItem where id = :id")
	List<FeedItem> getBookmarkById(String id);

	@Query("select savedTime from FeedItem where id = :id")
	List<Long> getSavedTimeById(String id);


	@Insert (onConflict = OnConflictStrategy.REPLACE)
	void addBookmark(FeedItem item);

	@Delete
	void deleteBookmark(FeedItem item);
}
