package com.soldeno.feedster.sdks.reddit_jraw.auth;

/**
 * The token store holds no refresh token: the user has not logged in, or has logged out.
 */
public class NoSuchTokenException extends Exception {
    public NoSuchTokenException(String message) {
        super(message);
    }
}
