/*
 * Tests of the settings tab. Each test first reaches the tab through `openSettings`, which clears
 * any socials manager left from another test, starts the main screen, taps the settings tab and
 * runs the main looper's pending work. The first test checks that, for an unpaid user, restore
 * shows the no-premium dialog, and buy followed by a purple-theme tap leaves the user unpaid. The
 * theme must stay 0 and the premium themes block must remain dimmed at 0.6 alpha. The second test
 * checks that the bug report row starts a chooser around a `SENDTO` `mailto:` intent. The third
 * picks feed style 4 in the feed type dialog and switches to the feed tab. It then expects the
 * stored style to be 4 and the feed list to use a staggered grid.
 */
package com.soldeno.feedster.ui.screens.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.remote.VkKeptSignIn;
import com.soldeno.feedster.ui.screens.base.BaseActivity;
import com.soldeno.feedster.ui.screens.main.news_feed.NewsFeedViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static com.soldeno.feedster.HostTime.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void unpaidRestoreAndBuyKeepPremiumClosed() {
        BaseActivity main = openSettings();

        main.findViewById(R.id.btnRestore).performClick();
        // Runs the main looper's queued work so the dialog opened by the click is showing before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.no_prem_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        main.findViewById(R.id.btnBuy).performClick();
        main.findViewById(R.id.themePurple).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PreferenceManager.getInstance().isProUser());
        assertEquals(0, PreferenceManager.getInstance().getCurrentTheme());
        // A delta of 0 demands the exact value 0.6f; an alpha even slightly different fails.
        assertEquals(0.6f, main.findViewById(R.id.llPremThemes).getAlpha(), 0);
    }

    @Test
    public void bugReportOpensEmail() {
        BaseActivity main = openSettings();

        main.findViewById(R.id.llSupportBug).performClick();

        // Read from the application's shadow rather than the activity's, and it is expected to be
        // a chooser wrapping the email intent.
        Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
        // A chooser carries the intent it offers in its `EXTRA_INTENT` extra, which is where the
        // email intent is unwrapped from.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The data is `mailto:` with no address after it.
        assertEquals("mailto:", email.getDataString());
    }

    @Test
    public void feedStyleChosenInSettingsIsKeptAndReadByFeed() throws Exception {
        VkKeptSignIn.start();
        BaseActivity main = openSettings();

        main.findViewById(R.id.rlFeedType).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks list position 4 (id 4); the stored feed style asserted below is also 4, so the
        // stored value follows the row's position.
        dialog.getListView().performItemClick(null, 4, 4);
        // The choice is only confirmed by the positive button; clicking the row alone is not
        // enough before switching tabs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.action_feed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The feed's page comes once the socials manager is set up on a background thread
        for (int i = 0; i < 100 && main.findViewById(R.id.rvFeed) == null; i++) {
            // The real sleep lets the background setup run, while `idleFor` moves the looper clock
            // by the same 50 ms. After at most 100 rounds (about five seconds) the loop gives up,
            // and the assertions below then fail instead.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        // Reloads the preferences before reading them, so the assertion checks the stored value.
        PreferenceManager.getInstance().load();
        assertEquals(4, PreferenceManager.getInstance().getFeedListView());
        RecyclerView feed = main.findViewById(R.id.rvFeed);
        // Style 4 must produce a `StaggeredGridLayoutManager`; any other layout manager fails the
        // test.
        assertTrue(feed.getLayoutManager() instanceof StaggeredGridLayoutManager);
        // the test ends once VK's posts are in, with no call of the app's left waiting for its answer
        List<FeedItem> posts = ViewModelProviders.of(main).get(NewsFeedViewModel.class).getFeedItems(5).getValue();
        // The test waits for the feed's post list to hold more than one item before it ends.
        until(() -> posts.size() > 1);
    }

    /**
     * Clears the socials manager before the screen starts, then taps the settings tab and runs the
     * main looper's queued work, so the returned screen already shows settings.
     */
    private static BaseActivity openSettings() {
        // a fresh start: the socials manager that an earlier test set up outlives its screens
        SocialsManager.destroy();
        BaseActivity main = Robolectric.setupActivity(BaseActivity.class);
        main.findViewById(R.id.action_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
