/*
 * Exposes bookmarked feed items as a paged LiveData list built from the bookmarks DAO. init must
 * run before bookmarks is observed, because the field stays null until then.
 */
package com.soldeno.feedster.view_models;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.paging.LivePagedListBuilder;
import android.arch.paging.PagedList;

import com.soldeno.feedster.database.BookmarksDao;
import com.soldeno.feedster.items.FeedItem;

public class BookmarksViewModel extends ViewModel {

    public LiveData<PagedList<FeedItem>> bookmarks;

    public void init(BookmarksDao bookmarksDao) {

        // Pages hold 12 items, the next page is fetched within 6 items of the loaded edge, and
        // placeholders keep the full count.
        PagedList.Config pagedListConfig =
                new PagedList.Config.Builder().setEnablePlaceholders(true)
                        .setPrefetchDistance(6)
                        .setPageSize(12).build();

        bookmarks = new LivePagedListBuilder<>(bookmarksDao.getAllBookmarks(), pagedListConfig).build();
    }
}
