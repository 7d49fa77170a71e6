/*
 * Runs the Reddit sign-in as a retained fragment with no view of its own. Creating it builds a
 * client and installed-app credentials, opens an OAuth dialog on the authorization URL, and waits.
 * onAuthResult then trades the redirect URL for tokens on an IO thread, stores the refresh token,
 * authenticates the client and reports code 4 as added or not added on the main thread. The
 * subscription in disposableAuth is shared with the dismiss listener, which disposes an unfinished
 * exchange, reports failure and removes the fragment. redditClient and credentials are set in auth
 * and must exist before onAuthResult runs.
 */
package com.soldeno.feedster.socials.reddit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.soldeno.feedster.R;
import com.soldeno.feedster.dialogs.OAuthDialog;
import com.soldeno.feedster.managers.SocialsPreferenceManager;
import com.soldeno.feedster.sdks.reddit_jraw.RedditClient;
import com.soldeno.feedster.sdks.reddit_jraw.http.UserAgent;
import com.soldeno.feedster.sdks.reddit_jraw.http.oauth.Credentials;
import com.soldeno.feedster.sdks.reddit_jraw.http.oauth.OAuthData;
import com.soldeno.feedster.socials.ISocialAction;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RedditAuth extends Fragment {

    /**
     * Redirect URI paired with the app key in getCredentials; the authorization URL is built from
     * those credentials.
     */
    public static final String AUTH_URL = "https://auth-redirect.example";

    private ISocialAction iSocialAction;

    /**
     * Public field, run on each dismissal of the auth dialog, whether the user closes it or
     * onAuthResult cancels it.
     */
    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Failure is reported, and the exchange disposed, only when a listener is set and
            // either no exchange was started or the started one still reports not disposed; the
            // fragment is removed in every case.
            if (disposableAuth == null || !disposableAuth.isDisposed()) {
                if (iSocialAction != null) {
                    destroyDispose();
                    iSocialAction.socialNotAdded(4);
                }
            }

            destroyFragment();
        }
    };

    private Disposable disposableAuth = null;

    private RedditClient redditClient;
    private Credentials credentials;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance, with its client, credentials and pending exchange, across
        // configuration changes, so onCreate and auth run once.
        setRetainInstance(true);
        auth();
    }

    public void setSocialAction(ISocialAction iSocialAction) {
        this.iSocialAction = iSocialAction;
    }

    public void auth() {
        redditClient = new RedditClient(getUserAgent());

        credentials = getCredentials(getContext());
        // Asks for the read, vote and submit scopes; the resulting URL is what the dialog loads.
        String authorizationUrl = redditClient.getOAuthHelper().getAuthorizationUrl(credentials, true, true, new String[]{"read", "vote", "submit"}).toString();

        OAuthDialog oAuthDialog = OAuthDialog.newInstance(4, authorizationUrl);
        oAuthDialog.show(getChildFragmentManager(), "Auth");

        oAuthDialog.setOnDismissListener(dismissListener);
    }

    public void onAuthResult(final String urlResult, final Dialog DialogAuth) {
        // The challenge exchange does network I/O, so it runs on an IO thread while the callbacks
        // and the dialog cancel run on the main thread. If onUserChallenge throws, no token is
        // saved and the error branch reports code 4.
        Completable completable = Completable.fromAction(() -> {
            // Authenticate the RedditClient instance to your user's account by proving them with your app's
            // Credentials and asking them to allow access.

            OAuthData oAuthData = redditClient.getOAuthHelper().onUserChallenge(urlResult, credentials);

            // Save the RedditClient instance's refresh token.

            SocialsPreferenceManager.getInstance().setRedditToken(oAuthData.getRefreshToken());

            // Authenticate the RedditClient instance.

            redditClient.authenticate(oAuthData);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // doFinally runs after either outcome, so the auth dialog is closed whether
                    // the exchange succeeded or failed.
                    if (DialogAuth != null) {
                        DialogAuth.cancel();
                    }
                });

        disposableAuth = completable.subscribe(() -> {
                    if (iSocialAction != null) {
                        iSocialAction.socialAdded(4);
                    }
                },
                throwable -> {
                    // String.valueOf turns a null message into the text null, so the log call
                    // always gets a string.
                    Log.e("Reddit Auth Error", String.valueOf(throwable.getMessage()), throwable);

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
        // Skipped when the fragment is detached, since getActivity would then return null.
        if (isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    public static UserAgent getUserAgent() {
        return UserAgent.of("Android", "com.soldeno.feedster", "v", "sample_user");
    }

    public static Credentials getCredentials(Context context) {
        return Credentials.installedApp(context.getString(R.string.reddit_key), AUTH_URL);
    }
}
