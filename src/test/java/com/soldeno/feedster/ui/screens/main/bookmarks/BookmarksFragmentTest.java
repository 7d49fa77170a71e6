package com.soldeno.feedster.ui.screens.main.bookmarks;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.database.bookmarks.BookmarksLocalDataSource;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.ui.screens.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookmarksFragmentTest {

    @Test
    public void savedBookmarkIsListedAndDeleted() throws InterruptedException {
        FeedItem post = new FeedItem(5);
        post.setId("1_101");
        post.setTitle("Saved post");
        BookmarksLocalDataSource.getInstance().addBookmark(post).blockingGet();

        BaseActivity main = Robolectric.setupActivity(BaseActivity.class);
        main.findViewById(R.id.action_bookmarks).performClick();
        RecyclerView list = main.findViewById(R.id.rvBookmarks);
        waitFor(() -> list.getChildCount() == 1);
        ArrayList<View> title = new ArrayList<>();
        list.getChildAt(0).findViewsWithText(title, "Saved post", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());

        list.getChildAt(0).findViewById(R.id.ivBookmark).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);

        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, (long) BookmarksLocalDataSource.getInstance().getSavedTimeById(post).blockingGet().size());
    }

    /** Lets the database's thread and the main looper work until done (at most 5 s). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
