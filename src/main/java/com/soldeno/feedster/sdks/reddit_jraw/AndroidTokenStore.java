package com.soldeno.feedster.sdks.reddit_jraw;

import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.sdks.reddit_jraw.auth.NoSuchTokenException;

/**
 * The Reddit refresh token kept on the device: the one RedditAuth saved in the app's
 * SharedPreferences at login (SocialsPreferenceManager), cleared on logout.
 */
public class AndroidTokenStore {

    public String readRefreshToken() throws NoSuchTokenException {
        String token = SocialsPreferenceManager.getInstance().getRedditToken();
        if (token == null || token.isEmpty())
            throw new NoSuchTokenException("No Reddit refresh token stored");
        return token;
    }
}
