// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core;

public class Twitter {

    /**
     * Sets up TwitterCore with the app's consumer key and secret. Must run before
     * TwitterCore.getInstance() is used.
     */
    public static void initialize(TwitterConfig config) {
        TwitterCore.instance = new TwitterCore(config);
    }
}
