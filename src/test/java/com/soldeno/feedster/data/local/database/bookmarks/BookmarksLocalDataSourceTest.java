package com.soldeno.feedster.data.local.database.bookmarks;

import androidx.room.paging.LimitOffsetDataSource;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.data.local.database.AppDatabase;
import com.soldeno.feedster.data.model.FeedItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookmarksLocalDataSourceTest {

    @After
    public void closeDatabase() {
        AppDatabase.getDatabase(CustomApplication.applicationContext).close();
        AppDatabase.destroyInstance();
    }

    @Test
    public void bookmarkIsSavedListedAndDeleted() {
        BookmarksLocalDataSource dataSource = BookmarksLocalDataSource.getInstance();
        FeedItem feedItem = new FeedItem(0);
        feedItem.setId("bookmark-1");
        feedItem.setTitle("Saved post");

        assertTrue(dataSource.addBookmark(feedItem).blockingGet());
        List<FeedItem> bookmarks = listBookmarks(dataSource);
        assertEquals(1, bookmarks.size());
        assertEquals("Saved post", bookmarks.get(0).getTitle());

        assertTrue(dataSource.deleteBookmark(feedItem).blockingGet());
        assertTrue(listBookmarks(dataSource).isEmpty());
    }

    // The pages are read on the io thread getBookmarks runs on, since Room refuses the main one.
    private List<FeedItem> listBookmarks(BookmarksLocalDataSource dataSource) {
        return dataSource.getBookmarks()
                .map(factory -> ((LimitOffsetDataSource<FeedItem>) factory.create()).loadRange(0, 10))
                .blockingGet();
    }
}
