package com.soldeno.feedster.sdks.reddit_jraw;

/**
 * Reddit answered a call with errors of its own (the "errors" of an api_type=json response).
 */
public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }
}
