// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core;

/**
 * A signed-in user: the user's id and the OAuth 1.0a access token and secret.
 */
public class TwitterSession {
    private final long userId;
    private final String token;
    private final String secret;

    public TwitterSession(long userId, String token, String secret) {
        this.userId = userId;
        this.token = token;
        this.secret = secret;
    }

    public long getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}
