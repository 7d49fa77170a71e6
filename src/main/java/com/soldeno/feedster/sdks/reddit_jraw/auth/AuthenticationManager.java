/*
 * A process-wide singleton that must get its client and refresh handler through init before any
 * other call. It reports whether the client's access token is missing, expired or valid, and
 * replaces that token through the handler.
 */
package com.soldeno.feedster.sdks.reddit_jraw.auth;

import com.soldeno.feedster.sdks.reddit_jraw.RedditClient;
import com.soldeno.feedster.sdks.reddit_jraw.http.oauth.Credentials;
import com.soldeno.feedster.sdks.reddit_jraw.http.oauth.OAuthData;
import com.soldeno.feedster.sdks.reddit_jraw.http.oauth.OAuthException;

import java.util.Date;

/**
 * Holds the app's one RedditClient and renews its access token through a RefreshTokenHandler.
 */
public final class AuthenticationManager {
    private static final AuthenticationManager INSTANCE = new AuthenticationManager();

    private RedditClient reddit;
    private RefreshTokenHandler refreshTokenHandler;

    private AuthenticationManager() {
    }

    public static AuthenticationManager get() {
        return INSTANCE;
    }

    public void init(RedditClient reddit, RefreshTokenHandler refreshTokenHandler) {
        this.reddit = reddit;
        this.refreshTokenHandler = refreshTokenHandler;
    }

    public RedditClient getRedditClient() {
        return reddit;
    }

    /**
     * Reads the client's current token on each call. Only an expiry strictly before now gives
     * NEED_REFRESH, so a token that expires at this exact moment still counts as READY.
     */
    public AuthenticationState checkAuthState() {
        OAuthData oAuthData = reddit.getOAuthData();
        if (oAuthData == null)
            return AuthenticationState.NONE;
        return oAuthData.getExpirationDate().before(new Date()) ? AuthenticationState.NEED_REFRESH : AuthenticationState.READY;
    }

    /**
     * Gets a new access token for the stored refresh token and gives it to the client.
     */
    public void refreshAccessToken(Credentials credentials) throws NoSuchTokenException, OAuthException {
        // If the handler throws, authenticate is never reached and the client keeps its old token.
        reddit.authenticate(refreshTokenHandler.refreshToken(credentials));
    }
}
