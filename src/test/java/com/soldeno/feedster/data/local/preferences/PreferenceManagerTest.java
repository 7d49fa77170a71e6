/*
 * Checks on the shared PreferenceManager that after load the current theme takes the theme style
 * while none is set, and keeps a set current theme when the style later changes.
 */
package com.soldeno.feedster.data.local.preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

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
