/*
 * Starts a Twitter login through the SDK's TwitterAuthClient as a retained headless fragment and
 * reports the outcome to the ISocialAction listener with id 2. The login result arrives through
 * onActivityResult, which must be forwarded here so the client can finish and call
 * twitterSessionCallback. Either outcome removes the fragment.
 */
package com.soldeno.feedster.ui.screens.auth;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.soldeno.feedster.ui.screens.socials.ISocialAction;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterAuth extends Fragment {
    private ISocialAction iSocialAction;
    private TwitterAuthClient twitterAuthClient;
    /**
     * True between auth and either callback; isAuthLoading lets other code read it.
     */
    private boolean isAuthLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        auth();
    }

    public void setSocialAction(ISocialAction iSocialAction) {
        this.iSocialAction = iSocialAction;
    }

    public void auth(){
        isAuthLoading = true;
        twitterAuthClient = new TwitterAuthClient();
        twitterAuthClient.authorize(getActivity(), twitterSessionCallback);
    }

    /**
     * Set by a field initializer, so the callback exists before onCreate calls auth.
     */
    Callback<TwitterSession> twitterSessionCallback = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
            if (iSocialAction != null) {
                iSocialAction.socialAdded(2);
            }
            isAuthLoading = false;
            destroyFragment();
        }

        @Override
        public void failure(TwitterException e) {
            if(iSocialAction != null) {
                iSocialAction.socialNotAdded(2);
            }
            isAuthLoading = false;
            destroyFragment();
        }
    };

    public boolean isAuthLoading() {
        return isAuthLoading;
    }

    public void destroyFragment() {
        if (this.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // twitterAuthClient is set in auth, which onCreate calls, so it is present by the time
        // results arrive.
        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }
}
