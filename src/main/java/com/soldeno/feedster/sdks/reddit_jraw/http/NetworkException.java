package com.soldeno.feedster.sdks.reddit_jraw.http;

/**
 * A Reddit call failed: no answer, or an HTTP status other than success.
 */
public class NetworkException extends RuntimeException {
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
