package com.soldeno.feedster.ui.screens.socials;

import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.ui.screens.AfterGuideActivity;
import com.twitter.sdk.android.core.TwitterCore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialsFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void twitterCardSignsInAndClearSignsOut() throws Exception {
        PreferenceManager.getInstance().setFirstSocialAdding(false);
        AfterGuideActivity networks = Robolectric.setupActivity(AfterGuideActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        View twitter = ((RecyclerView) networks.findViewById(R.id.rvSocials)).findViewHolderForAdapterPosition(2).itemView;

        twitter.findViewById(R.id.flAddBackground).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        while (!SocialsPreferenceManager.getInstance().getSocialAdded(2) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        frames();
        assertEquals(1000, TwitterCore.getInstance().getSessionManager().getActiveSession().getUserId());
        assertEquals(View.VISIBLE, twitter.findViewById(R.id.ivSocialMore).getVisibility());

        twitter.findViewById(R.id.ivSocialMore).performClick();
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(R.id.action_clear));
        frames();
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
        assertEquals(View.GONE, twitter.findViewById(R.id.ivSocialMore).getVisibility());
    }

    /** Lets a second of frames pass (one frame at a time: the card's pulse animation never ends). */
    private static void frames() {
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
