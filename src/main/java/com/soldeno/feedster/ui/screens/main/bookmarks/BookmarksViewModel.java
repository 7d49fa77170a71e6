/*
 * Exposes the bookmarks table as LiveData of a paged list built from the bookmarks DAO, and
 * deletes a bookmark chosen by its position in the currently loaded list. Pages hold 12 items,
 * loading starts 6 items before the loaded edge, and placeholders stand in for rows that are not
 * yet loaded.
 */
package com.soldeno.feedster.ui.screens.main.bookmarks;

import androidx.lifecycle.LiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.data.local.database.AppDatabase;
import com.soldeno.feedster.data.local.database.bookmarks.BookmarksDao;
import com.soldeno.feedster.data.local.database.bookmarks.BookmarksLocalDataSource;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.ui.screens.BaseViewModel;

import io.reactivex.Single;

public class BookmarksViewModel extends BaseViewModel {
    private LiveData<PagedList<FeedItem>> bookmarks;

    public BookmarksViewModel() {
        init();
    }

    /**
     * Each call replaces the LiveData with a new paged source, so observers registered on the old
     * instance would no longer receive lists.
     */
    public void init() {
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(true)
                .setPrefetchDistance(6)
                .setPageSize(12).build();
        BookmarksDao bookmarksDao = AppDatabase.getDatabase(CustomApplication.applicationContext).getBookmarksDao();
        bookmarks = new LivePagedListBuilder<>(bookmarksDao.getAllBookmarks(), config).build();
    }

    public LiveData<PagedList<FeedItem>> getBookmarks() {
        return bookmarks;
    }

    /**
     * The item is read from the current paged list, so the list must be loaded and the position in
     * range; the fragment checks both before calling.
     */
    public Single<Boolean> deleteBookmark(int position) {
        return BookmarksLocalDataSource.getInstance().deleteBookmark(getBookmarks().getValue().get(position));
    }
}
