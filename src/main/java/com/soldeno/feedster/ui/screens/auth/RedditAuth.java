/*
 * Runs the Reddit OAuth login as a retained headless fragment. auth builds a RedditClient and
 * installed-app credentials, then shows an OAuthDialog on the authorization URL for the listed
 * scopes. onAuthResult hands the redirect URL back to the same client on a background thread, and
 * a successful exchange stores the refresh token and authenticates the client. The ISocialAction
 * listener hears the outcome with id 4, and closing the dialog removes the fragment.
 */
package com.soldeno.feedster.ui.screens.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.sdks.reddit_jraw.RedditClient;
import com.soldeno.feedster.sdks.reddit_jraw.http.UserAgent;
import com.soldeno.feedster.sdks.reddit_jraw.http.oauth.Credentials;
import com.soldeno.feedster.sdks.reddit_jraw.http.oauth.OAuthData;
import com.soldeno.feedster.ui.dialogs.OAuthDialog;
import com.soldeno.feedster.ui.screens.socials.ISocialAction;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URL;

public class RedditAuth extends Fragment {

    public static final String AUTH_URL = "https://newsapp.example";

    /**
     * Set in auth and reused by onAuthResult, so the challenge is checked against the same client
     * and credentials that built the URL.
     */
    private Credentials credentials;
    private RedditClient redditClient;
    private ISocialAction iSocialAction;
    private Disposable disposableAuth = null;

    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Null means no redirect has arrived yet, and a live disposable means the exchange is
            // still running; either way it is cancelled and a failure is reported. A completed
            // exchange reads as disposed, so the cancel in doFinally only removes the fragment.
            if (disposableAuth == null || !disposableAuth.isDisposed()) {
                if (iSocialAction != null) {
                    destroyDispose();
                    iSocialAction.socialNotAdded(4);
                }
            }
            destroyFragment();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps redditClient and credentials across configuration changes,
        // and onCreate does not rerun, so the login is not restarted.
        setRetainInstance(true);
        auth();
    }

    public void setSocialAction(ISocialAction iSocialAction){
        this.iSocialAction = iSocialAction;
    }

    public void auth() {
        redditClient = new RedditClient(getUserAgent());
        credentials = getCredentials(getContext());
        URL authUrl = redditClient.getOAuthHelper().getAuthorizationUrl(credentials, true, true,
                new String[]{"read", "vote", "submit", "mysubreddits", "subscribe"});

        OAuthDialog oAuthDialog = OAuthDialog.newInstance(4, authUrl.toString());
        oAuthDialog.show(getChildFragmentManager(), "Auth");
        oAuthDialog.setOnDismissListener(dismissListener);
    }

    public void onAuthResult(String url, Dialog dialog){
        disposableAuth = Completable
                .fromAction(() -> {
                    // This is network work, hence the io scheduler. Any exception here reaches the
                    // error callback, which logs it and reports socialNotAdded.
                    OAuthData oAuthData = redditClient.getOAuthHelper().onUserChallenge(url, credentials);
                    // Only the refresh token is persisted; the client holds the rest of the OAuth
                    // data after authenticate.
                    SocialsPreferenceManager
                            .getInstance()
                            .setRedditToken(oAuthData.getRefreshToken());
                    redditClient.authenticate(oAuthData);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                })
                .subscribe(
                        () -> {
                            if (iSocialAction != null) {
                                iSocialAction.socialAdded(4);
                            }
                        }, e -> {
                            Log.e("Reddit Auth Error", String.valueOf(e.getMessage()));
                            if (iSocialAction != null) {
                                iSocialAction.socialNotAdded(4);
                            }
                        });
    }

    private void destroyDispose() {
        if (disposableAuth != null && !disposableAuth.isDisposed()) {
            disposableAuth.dispose();
        }
    }

    public void destroyFragment() {
        if (this.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Static, so it needs no fragment instance.
     */
    public static UserAgent getUserAgent() {
        return UserAgent.of("Android", "com.soldeno.feedster",
                "v", "sample_user");
    }

    public static Credentials getCredentials(Context context){
        // The client id comes from the reddit_key string resource, and AUTH_URL serves as the
        // redirect URI.
        return Credentials.installedApp(context.getString(R.string.reddit_key), AUTH_URL);
    }
}
