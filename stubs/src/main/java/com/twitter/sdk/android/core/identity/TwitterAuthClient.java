// Stand-in for the Twitter Kit 3.x sign-in (TwitterAuthClient), written for this project: the
// library's login screen is not available, so no user can sign in through it.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    /**
     * Reports failure at once: Twitter sign-in is not available in this build.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        callback.failure(new TwitterException("Twitter sign-in is not available"));
    }

    /**
     * No sign-in screen is started, so there is no result to finish.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
