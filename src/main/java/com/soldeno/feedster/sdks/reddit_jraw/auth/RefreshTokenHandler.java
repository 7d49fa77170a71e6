/*
 * Reads the stored refresh token and trades it for new OAuth data through the OAuth helper of the
 * client given at construction, then returns that data for the caller to install.
 */
package com.soldeno.feedster.sdks.reddit_jraw.auth;

import com.soldeno.feedster.sdks.reddit_jraw.AndroidTokenStore;
import com.soldeno.feedster.sdks.reddit_jraw.RedditClient;
import com.soldeno.feedster.sdks.reddit_jraw.http.oauth.Credentials;
import com.soldeno.feedster.sdks.reddit_jraw.http.oauth.OAuthData;
import com.soldeno.feedster.sdks.reddit_jraw.http.oauth.OAuthException;

/**
 * Gets new access tokens for the refresh token of the store, through its own client.
 */
public class RefreshTokenHandler {
    private final AndroidTokenStore tokenStore;
    private final RedditClient reddit;

    public RefreshTokenHandler(AndroidTokenStore tokenStore, RedditClient reddit) {
        this.tokenStore = tokenStore;
        this.reddit = reddit;
    }

    public OAuthData refreshToken(Credentials credentials) throws NoSuchTokenException, OAuthException {
        // The token has to be set first because the helper's refreshToken sends whichever token
        // was set last. A missing token throws here, before any network call.
        reddit.getOAuthHelper().setRefreshToken(tokenStore.readRefreshToken());
        return reddit.getOAuthHelper().refreshToken(credentials);
    }
}
