/*
 * Runs Twitter sign-in as a retained fragment with no view: onCreate starts
 * TwitterAuthClient.authorize, the SDK reports back through onActivityResult, and
 * twitterSessionCallback turns the result into socialAdded or socialNotAdded with code 2. Either
 * outcome clears isAuthLoading and removes the fragment, so isAuthLoading is true only while a
 * sign-in is in progress.
 */
package com.soldeno.feedster.socials.twitter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.soldeno.feedster.socials.ISocialAction;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterAuth extends Fragment {

    private ISocialAction iSocialAction;
    private TwitterAuthClient twitterAuthClient;

    /**
     * Package-private SDK callback; success and failure differ only in which listener method they
     * call.
     */
    Callback<TwitterSession> twitterSessionCallback = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> twitterSessionResult) {
            if (iSocialAction != null)
                iSocialAction.socialAdded(2);

            TwitterAuth.this.isAuthLoading = false;
            destroyFragment();
        }

        @Override
        public void failure(TwitterException e) {
            if (iSocialAction != null)
                iSocialAction.socialNotAdded(2);

            TwitterAuth.this.isAuthLoading = false;
            destroyFragment();
        }
    };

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


    public void auth() {
        isAuthLoading = true;

        twitterAuthClient = new TwitterAuthClient();
        // The callback fires only after onActivityResult forwards the activity result to this same
        // client instance.
        twitterAuthClient.authorize(getActivity(), twitterSessionCallback);
    }

    public boolean isAuthLoading() {
        return isAuthLoading;
    }

    public void destroyFragment() {
        if (isAdded()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(this).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // twitterAuthClient is set in onCreate through auth, so it exists by the time a result
        // arrives; without this forward neither callback would run.
        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }
}
