/*
 * A bookmark is written straight into the local bookmarks store before the main screen starts. The
 * test then opens the bookmarks tab and waits for the list to show that post's title in one row.
 * Tapping that row's bookmark icon must empty both the list's adapter and the store's saved-time
 * entry for the post's id, so the screen and the database are checked together.
 */
package com.soldeno.feedster.ui.screens.main.bookmarks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.local.database.bookmarks.BookmarksLocalDataSource;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.ui.screens.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static com.soldeno.feedster.HostTime.until;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BookmarksFragmentTest {

    @Test
    public void savedBookmarkIsListedAndDeleted() throws InterruptedException {
        // a fresh start: the socials manager that an earlier test set up outlives its screens
        SocialsManager.destroy();
        FeedItem post = new FeedItem(5);
        post.setId("1_101");
        post.setTitle("Saved post");
        // `blockingGet` waits for the write to finish, so the screen's first read of the store
        // already contains the bookmark.
        BookmarksLocalDataSource.getInstance().addBookmark(post).blockingGet();

        BaseActivity main = Robolectric.setupActivity(BaseActivity.class);
        main.findViewById(R.id.action_bookmarks).performClick();
        RecyclerView list = main.findViewById(R.id.rvBookmarks);
        // The list fills after the tab opens rather than inside `performClick`, so the test waits
        // for exactly one row before looking inside it.
        until(() -> list.getChildCount() == 1);
        ArrayList<View> title = new ArrayList<>();
        // `FIND_VIEWS_WITH_TEXT` matches views whose text contains the string, ignoring case;
        // exactly one match means the title is shown once in the row.
        list.getChildAt(0).findViewsWithText(title, "Saved post", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());

        list.getChildAt(0).findViewById(R.id.ivBookmark).performClick();
        until(() -> list.getAdapter().getItemCount() == 0);

        assertEquals(0, list.getAdapter().getItemCount());
        // Checks the store as well as the adapter: an empty result for the post's id means the
        // delete reached the database.
        assertEquals(0, (long) BookmarksLocalDataSource.getInstance().getSavedTimeById(post).blockingGet().size());
    }
}
