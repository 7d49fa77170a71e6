package com.soldeno.feedster.ui.screens.main.news_feed;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.ui.screens.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedFragmentTest {

    @Test
    public void gridStyleFromFilterSheetIsKeptAndRedrawsFeed() throws InterruptedException {
        // The socials manager outlives the screens: one that an earlier test set up knows no VK
        if (SocialsManager.isInitialized()) SocialsManager.destroy();
        // VK added at an earlier start (the first start's one-time VK reset is behind)
        PreferenceManager.getInstance().setUnauthFromVk(false);
        SocialsPreferenceManager.getInstance().setSocialAdded(5, true);
        BaseActivity main = Robolectric.setupActivity(BaseActivity.class);
        // The network's feed page comes once the socials manager is set up on a background thread
        waitFor(() -> main.findViewById(R.id.rvFeed) != null);

        main.findViewById(R.id.ivFilters).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ArrayList<View> rows = new ArrayList<>();
        sheet.getWindow().getDecorView().findViewsWithText(rows, main.getString(R.string.settings_feed_style_grid), View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PreferenceManager.getInstance().load();
        assertEquals(1, PreferenceManager.getInstance().getFeedListView());
        RecyclerView feed = main.findViewById(R.id.rvFeed);
        assertTrue(feed.getLayoutManager() instanceof StaggeredGridLayoutManager);
    }

    @Test
    public void hintShowsOnSecondDayAndGoesOnTap() {
        PreferenceManager.getInstance().setUsageDaysCount(2);
        BaseActivity main = Robolectric.setupActivity(BaseActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View ok = main.findViewById(R.id.btnTutorialOk);
        assertTrue(ok.isShown());
        ok.performClick();

        assertNull(main.findViewById(R.id.btnTutorialOk));
        assertTrue(PreferenceManager.getInstance().getLastShowingTooltipDate() > 0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
