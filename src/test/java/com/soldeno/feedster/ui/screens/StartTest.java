/*
 * Walks the first-start path screen by screen: the guide with its intro page, Get Started leading
 * to AfterGuideActivity with SocialsFragment, Back leading to BaseActivity with MainFragment and
 * the bottom navigation, and the settings page opening from main. It also checks that after
 * setFirstStart the guide finishes at once and starts BaseActivity. The start helper takes the
 * intent the previous activity sent and builds the next activity from it, checking the class on
 * the way. Each test first destroys the SocialsManager so no state from an earlier test carries
 * over.
 */
package com.soldeno.feedster.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.ui.screens.base.BaseActivity;
import com.soldeno.feedster.ui.screens.guide.ActivityGuide;
import com.soldeno.feedster.ui.screens.guide.pages.FragmentIntro;
import com.soldeno.feedster.ui.screens.main.MainFragment;
import com.soldeno.feedster.ui.screens.socials.SocialsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static com.soldeno.feedster.HostTime.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshStart() {
        // the socials manager that an earlier test set up outlives its screens
        SocialsManager.destroy();
    }

    @Test
    public void guideShowsIntroAndGetStartedOpensNetworks() throws InterruptedException {
        Activity guide = Robolectric.setupActivity(ActivityGuide.class);
        ViewPager pages = guide.findViewById(R.id.viewPagerGuide);
        // The pager's first page is the intro.
        assertTrue(((FragmentPagerAdapter) pages.getAdapter()).getItem(0) instanceof FragmentIntro);
        // Exactly one page indicator view is present.
        assertEquals(1, ((ViewGroup) guide.findViewById(R.id.guideIndicatorView)).getChildCount());

        // The click only records a started intent; start below turns it into the next activity.
        guide.findViewById(R.id.tvGetStarted).performClick();

        AfterGuideActivity networks = start(guide, AfterGuideActivity.class);
        assertTrue(networks.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SocialsFragment);
        // the cards show once the app has read, on its io thread, which networks are added
        RecyclerView cards = networks.findViewById(R.id.rvSocials);
        until(() -> cards.getAdapter().getItemCount() > 0);
        // Repeats the check after the wait, so the test itself states the expected result.
        assertTrue(cards.getAdapter().getItemCount() > 0);
    }

    @Test
    public void backFromNetworksOpensMainWithBottomNavigation() {
        Activity networks = Robolectric.setupActivity(AfterGuideActivity.class);
        // Back on the networks screen goes on to main instead of simply closing.
        networks.onBackPressed();

        BaseActivity main = start(networks, BaseActivity.class);
        assertTrue(main.getCurrentFragment() instanceof MainFragment);
        assertTrue(main.findViewById(R.id.bottomNavigation).isShown());
    }

    @Test
    public void settingsOpensFromMain() {
        BaseActivity main = Robolectric.setupActivity(BaseActivity.class);
        main.findViewById(R.id.action_settings).performClick();
        // The click's page change is posted to the main looper, so it only runs once the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainFragment.SETTINGS_PAGE, ((ViewPager) main.findViewById(R.id.feedViewPager)).getCurrentItem());
        // Checks that the settings layout is really on screen, not only that the pager page
        // changed.
        assertTrue(main.findViewById(R.id.llSettings).getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void secondStartSkipsGuide() {
        // Marks the first start as done, so the guide should finish at once and open main.
        PreferenceManager.getInstance().setFirstStart();

        Activity guide = Robolectric.setupActivity(ActivityGuide.class);

        assertTrue(guide.isFinishing());
        // Asserts that main was the activity the guide started.
        start(guide, BaseActivity.class);
    }

    /** The activity that `from` asked for, started as the system would. */
    private static <T extends Activity> T start(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so one intent cannot be
        // reused twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, as the system would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
