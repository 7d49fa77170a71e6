package com.soldeno.feedster.ui.widget.base;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.database.news_feed.CachedNewsLocalDataSource;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.remote.VkKeptSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedsFactoryTest {

    @Test
    public void widgetRowsComeFromTheFeed() throws Exception {
        VkKeptSignIn.start();
        // posts that other tests' feeds marked as read stay in the feed, and the feed that another
        // test's cache job saved is not read first: the app's database outlives the tests
        PreferenceManager.getInstance().setShowUnreadOnly(false);
        Executors.newSingleThreadExecutor().submit(() -> CachedNewsLocalDataSource.getInstance().removeCachedPosts(5)).get();

        // The launcher places the widget; the provider hands its list the RemoteViewsService
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = manager.createWidget(FeedsProvider.class, R.layout.widget_feeds);
        manager.reconstructWidgetViewAsIfPhoneWasRotated(id);
        ListView list = manager.getViewFor(id).findViewById(R.id.lvFeeds);
        Intent bound = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(FeedsService.class, bound)
                .create().get().onGetViewFactory(bound);

        // The system asks for the rows on a binder thread, while the main looper runs on
        factory.onCreate();
        Future<?> load = Executors.newSingleThreadExecutor().submit(factory::onDataSetChanged);
        while (!load.isDone()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        load.get();

        assertTrue(factory.getCount() > 12);
        TextView title = factory.getViewAt(0).apply(RuntimeEnvironment.getApplication(), list).findViewById(R.id.tvTitle);
        assertEquals("Release notes for the new build (1)", title.getText().toString());
        TextView last = factory.getViewAt(factory.getCount() - 1).apply(RuntimeEnvironment.getApplication(), list)
                .findViewById(R.id.tvViewMore);
        assertEquals("View more", last.getText().toString());
    }
}
