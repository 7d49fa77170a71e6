package com.soldeno.feedster.sdks.reddit_jraw.http.oauth;

/**
 * The OAuth flow did not give a token: the user refused, the redirect did not match, or Reddit
 * answered the token request with an error.
 */
public class OAuthException extends Exception {
    public OAuthException(String message) {
        super(message);
    }
}
