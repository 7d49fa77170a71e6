/*
 * Wraps the bookmark DAO in RxJava Singles that do their database work on the io scheduler,
 * reached through one lazily created shared instance. Each method fetches the DAO from AppDatabase
 * with the application context once subscribed. addBookmark stamps the current time and inserts
 * only when no row with the item's id exists; deleteBookmark clears the item's time and removes
 * the row by id; getSavedTimeById copies the stored time back onto the item passed in.
 */
package com.soldeno.feedster.data.local.database.bookmarks;

import androidx.paging.DataSource;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.data.local.database.AppDatabase;
import com.soldeno.feedster.data.model.FeedItem;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;

/**
 * Access point for managing bookmarks data.
 */
public class BookmarksLocalDataSource {
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile BookmarksLocalDataSource INSTANCE;

	public static BookmarksLocalDataSource getInstance() {
		if (INSTANCE == null) {
			synchronized (BookmarksLocalDataSource.class) {
				if (INSTANCE == null) {
					INSTANCE = new BookmarksLocalDataSource();
				}
			}
		}
		return INSTANCE;
	}

	public Single<DataSource.Factory<Integer, FeedItem>> getBookmarks() {
		return Single.fromCallable(() -> AppDatabase.getDatabase(CustomApplication.applicationContext)
				.getBookmarksDao().getAllBookmarks()).subscribeOn(Schedulers.io());
	}

	public Single<Boolean> addBookmark(FeedItem feedItem) {
		return Single.just(feedItem).subscribeOn(Schedulers.io()).map(feedItemSingle -> {
			List<FeedItem> bookmarkList = AppDatabase.getDatabase(CustomApplication.applicationContext)
					.getBookmarksDao().getBookmarkById(feedItemSingle.getId());
			// The first add of an id finds no row, stamps the time, inserts and yields true;
			// adding the same id again finds one row and yields false without writing.
			if (bookmarkList.isEmpty()) {
				feedItemSingle.setSavedTime(Calendar.getInstance().getTimeInMillis());
				AppDatabase.getDatabase(CustomApplication.applicationContext)
						.getBookmarksDao().addBookmark(feedItemSingle);
				return true;
			}
			return false;
		});
	}

	public Single<Boolean> deleteBookmark(FeedItem feedItem) {
		return Single.just(feedItem).subscribeOn(Schedulers.io()).map(feedItemSingle -> {
			// The caller's item has its saved time reset to 0, while the DAO deletes the stored
			// row by id alone.
			feedItemSingle.setSavedTime(0L);
			AppDatabase.getDatabase(CustomApplication.applicationContext)
					.getBookmarksDao().deleteBookmark(feedItemSingle);
			return true;
		});
	}

	public Single<List<Long>> getSavedTimeById(FeedItem feedItem) {
		return Single.just(feedItem).subscribeOn(Schedulers.io()).map(feedItemSingle -> {
			List<Long> bookmarkList = AppDatabase.getDatabase(CustomApplication.applicationContext)
					.getBookmarksDao().getSavedTimeById(feedItemSingle.getId());
			// Takes the first stored time, or 0 when the id is not bookmarked, so callers can read
			// the item's savedTime once this completes.
			feedItemSingle.setSavedTime(bookmarkList.isEmpty() ? 0L : bookmarkList.get(0));
			return bookmarkList;
		});
	}
}
