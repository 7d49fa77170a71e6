package com.soldeno.feedster.data.local.preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SocialsPreferenceManagerTest {

    @Test
    public void savedSocialSettingsAreLoadedAgain() {
        SocialsPreferenceManager preferences = SocialsPreferenceManager.getInstance();
        preferences.setFeedlyToken("{\"access_token\":\"a\"}");
        preferences.setFeedlyFeedToken("continuation-1");
        preferences.setTwitterFeedToken(42L);
        preferences.setInstagramCsrf("csrf");
        preferences.setRedditFeedType(3);
        preferences.load();

        assertEquals("{\"access_token\":\"a\"}", preferences.getFeedlyToken());
        assertEquals("continuation-1", preferences.getFeedlyFeedToken());
        assertEquals(42L, preferences.getTwitterFeedToken());
        assertEquals("csrf", preferences.getInstagramCsrf());
        assertEquals(3, preferences.getRedditFeedType());
    }

    @Test
    public void addedAndAuthorizedAreSeparateFlags() {
        SocialsPreferenceManager preferences = SocialsPreferenceManager.getInstance();
        preferences.setSocialAdded(3, true);

        assertTrue(preferences.getSocialAdded(3));
        assertFalse(preferences.getSocialAuthorized(3));
        assertFalse(preferences.getSocialAdded(4));
    }
}
