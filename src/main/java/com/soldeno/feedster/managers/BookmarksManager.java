/*
 * Wraps bookmark database work in RxJava Singles that run on the io scheduler, fetching the
 * database from the application context on each call. Adding, deleting and looking up all write
 * the item's saved time, so the passed object mirrors its bookmark state.
 */
package com.soldeno.feedster.managers;

import android.arch.paging.DataSource;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.database.AppDatabase;
import com.soldeno.feedster.items.FeedItem;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;

public class BookmarksManager {

    /**
     * Created eagerly when the class loads.
     */
    public static BookmarksManager INSTANCE = new BookmarksManager();

    public Single<DataSource.Factory<Integer, FeedItem>> getBookmarks() {
        return Single.fromCallable(() ->
                AppDatabase.getDatabase(CustomApplication.applicationContext)
                .getBookmarksDao().getAllBookmarks())
                .subscribeOn(Schedulers.io());
    }

    public Single<Boolean> addBookmark(FeedItem item) {
        return Single.just(item)
                .subscribeOn(Schedulers.io())
                .map(feed -> {
                    // Inserts only when no bookmark has this id; a duplicate emits false without
                    // writing or touching saved time.
                    if (AppDatabase.getDatabase(CustomApplication.applicationContext).getBookmarksDao().getBookmarkById(feed.getId()).isEmpty()) {
                        feed.setSavedTime(Calendar.getInstance().getTimeInMillis());
                        AppDatabase.getDatabase(CustomApplication.applicationContext).getBookmarksDao().addBookmark(feed);
                        return true;
                    } else {
                        return false;
                    }
                });
    }

    public Single<Boolean> deleteBookmark(FeedItem item) {
        return Single.just(item)
                .subscribeOn(Schedulers.io())
                .map(feed -> {
                        // Saved time is reset to 0 on the caller's object before the row is
                        // removed.
                        feed.setSavedTime(0L);
                        AppDatabase.getDatabase(CustomApplication.applicationContext).getBookmarksDao().deleteBookmark(feed);
                        return true;
                });
    }

    public Single<List<Long>> getSavedTimeById(FeedItem item) {
        return Single.just(item)
                .subscribeOn(Schedulers.io())
                .map(feed -> {
                    List<Long> list = AppDatabase.getDatabase(CustomApplication.applicationContext).getBookmarksDao().getSavedTimeById(feed.getId());
                    // Uses the first stored time, or 0 when nothing matches; an empty list still
                    // emits as the result.
                    feed.setSavedTime(list.isEmpty() ? 0L : list.get(0));
                    return list;
                });
    }
}
