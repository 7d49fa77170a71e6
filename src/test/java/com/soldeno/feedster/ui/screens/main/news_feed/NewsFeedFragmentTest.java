package com.soldeno.feedster.ui.screens.main.news_feed;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.model.DateSort;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.remote.VkKeptSignIn;
import com.soldeno.feedster.ui.screens.base.BaseActivity;
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedViewModel;
import com.vk.sdk.VKAccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.soldeno.feedster.HostTime.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedFragmentTest {

    @Test
    public void gridStyleFromFilterSheetIsKeptAndRedrawsFeed() throws Exception {
        VkKeptSignIn.start();
        BaseActivity main = Robolectric.setupActivity(BaseActivity.class);
        // The network's feed page comes once the socials manager is set up on a background thread
        until(() -> main.findViewById(R.id.rvFeed) != null);

        pickFilter(main, R.string.settings_feed_style_grid);
        shadowOf(Looper.getMainLooper()).idle();

        PreferenceManager.getInstance().load();
        assertEquals(1, PreferenceManager.getInstance().getFeedListView());
        // the feed page is made again in the new style
        until(() -> main.findViewById(R.id.rvFeed) != null);
        RecyclerView feed = main.findViewById(R.id.rvFeed);
        assertTrue(feed.getLayoutManager() instanceof StaggeredGridLayoutManager);
        // the test ends once VK's posts are in, with no call of the app's left waiting for its answer
        List<FeedItem> posts = ViewModelProviders.of(main).get(NewsFeedViewModel.class).getFeedItems(5).getValue();
        until(() -> posts.size() > 1);
    }

    @Test
    public void dateSortingFromFilterSheetReloadsGridFeedNewestFirst() throws Exception {
        VkKeptSignIn.start();
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity main = screen.get();
        until(() -> main.findViewById(R.id.rvFeed) != null);
        List<FeedItem> feed = ViewModelProviders.of(main).get(NewsFeedViewModel.class).getFeedItems(5).getValue();
        // in a grid style, whose layout manager lays out only the rows that the adapter announced
        pickFilter(main, R.string.settings_feed_style_grid);
        until(() -> feed.size() > 1);

        pickFilter(main, R.string.news_feed_sorting_all_time_by_date);
        until(() -> feed.size() > 1);

        assertEquals(DateSort.ALL_TIME_BY_DATE.getType(), PreferenceManager.getInstance().getFeedDateSorting());
        // the seed's posts newest first; the unpaid app's ad slots (type -1) stand between them
        long previous = Long.MAX_VALUE;
        for (FeedItem post : feed) {
            if (post.getSocialType() == -1) continue;
            assertTrue(post.getDateLong() <= previous);
            previous = post.getDateLong();
        }
        screen.pause().stop().destroy();
    }

    /** A feed page's view goes and comes back (a turn of the screen) while its start still runs. */
    @Test(timeout = 30000)
    public void feedPageMadeAgainWhileItStartsStillGetsTheSocialsManager() throws Exception {
        FeedViewModel feed = new FeedViewModel();
        feed.setFeedItems(new MutableLiveData<>(new ArrayList<>()));
        // The socials manager is made under this lock on a background thread, so the first start
        // is still running when FeedFragment's view goes (onDestroyView) and comes back
        synchronized (SocialsManager.class) {
            feed.initSocialsManager();
            feed.reset();
            feed.baseInit();
            feed.initSocialsManager();
        }
        until(feed::isSocialManagerInitialized);

        assertTrue(feed.isSocialManagerInitialized());
    }

    private static void pickFilter(BaseActivity main, int name) {
        main.findViewById(R.id.ivFilters).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> rows = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rows, main.getString(name), View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullOnFeedReloadsItFromServer() throws Exception {
        VkKeptSignIn.start();
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity main = screen.get();
        until(() -> main.findViewById(R.id.rvFeed) != null);
        List<FeedItem> feed = ViewModelProviders.of(main).get(NewsFeedViewModel.class).getFeedItems(5).getValue();
        until(() -> feed.size() > 1);
        // The user leaves a community elsewhere: its newest post (108) is the feed's second
        vkGroup("groups.leave", 2);

        // A finger pulls the list's top down by 700 pixels over ten frames and lifts
        View list = main.findViewById(R.id.rvFeed);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    action, at[0] + 10, at[1] + 10 + 70 * Math.min(step, 10), 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        until(() -> !refresh.isRefreshing());
        vkGroup("groups.join", 2);

        assertTrue(feed.size() > 1);
        for (FeedItem post : feed) assertNotEquals("108", post.getId());
        screen.pause().stop().destroy();
    }

    /** The signed-in VK user joins or leaves a community, as on the network's site. */
    private static void vkGroup(String method, int id) throws Exception {
        new URL("https://api.vk.com/method/" + method + "?v=5.60&group_id=" + id + "&access_token="
                + VKAccessToken.currentToken().accessToken).openStream().close();
    }

    @Test
    public void hintShowsOnSecondDayAndGoesOnTap() {
        // a fresh start: the socials manager that an earlier test set up outlives its screens
        SocialsManager.destroy();
        PreferenceManager.getInstance().setUsageDaysCount(2);
        BaseActivity main = Robolectric.setupActivity(BaseActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View ok = main.findViewById(R.id.btnTutorialOk);
        assertTrue(ok.isShown());
        ok.performClick();

        assertNull(main.findViewById(R.id.btnTutorialOk));
        assertTrue(PreferenceManager.getInstance().getLastShowingTooltipDate() > 0);
    }
}
