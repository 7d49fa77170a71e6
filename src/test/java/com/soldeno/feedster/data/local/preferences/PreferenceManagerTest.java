package com.soldeno.feedster.data.local.preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

    @Test
    public void savedSettingsAreLoadedAgain() {
        PreferenceManager preferences = PreferenceManager.getInstance();
        preferences.load();
        assertTrue(preferences.isFirstStart());

        preferences.setFirstStart();
        preferences.setProUserStatus(true);
        preferences.setUseInAppBrowser(false);
        preferences.setTextSize(18);
        preferences.setFeedListView(4);
        preferences.setAutoCachePeriod(12);
        preferences.setNotificationInterval(7200000L);
        preferences.setLastShowingTooltipDate(1500L);
        preferences.setLastNotificationFeedItemId("post-1");
        preferences.setLastAppVersion("2.0.1");
        preferences.load();

        assertFalse(preferences.isFirstStart());
        assertTrue(preferences.isProUser());
        assertFalse(preferences.isUseInAppBrowser());
        assertEquals(18, preferences.getTextSize());
        assertEquals(4, preferences.getFeedListView());
        assertEquals(12, preferences.getAutoCachePeriod());
        assertEquals(7200000L, preferences.getNotificationMillisInterval());
        assertEquals(1500L, preferences.getLastShowingTooltipDate());
        assertEquals("post-1", preferences.getLastNotificationFeedItemId());
        assertEquals("2.0.1", preferences.getLastAppVersion());
    }

    @Test
    public void currentThemeFollowsThemeStyleUntilItIsSet() {
        PreferenceManager preferences = PreferenceManager.getInstance();
        preferences.setThemeStyle(2);
        preferences.load();
        assertEquals(2, preferences.getCurrentTheme());

        preferences.setCurrentTheme(1);
        preferences.setThemeStyle(3);
        preferences.load();
        assertEquals(1, preferences.getCurrentTheme());
    }
}
