/*
 * Runs the Feedly OAuth login as a retained headless fragment. auth shows an OAuthDialog on the
 * authorization page, and onAuthResult takes the redirect URL and exchanges its code for a token
 * on a background thread. The token is saved to preferences and handed to the Feedly API client,
 * and the ISocialAction listener hears socialAdded or socialNotAdded with id 3. Closing the dialog
 * removes the fragment.
 */
package com.soldeno.feedster.ui.screens.auth;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.data.model.Token;
import com.soldeno.feedster.data.remote.SocialNetworks;
import com.soldeno.feedster.network.MapJsonRequest;
import com.soldeno.feedster.sdks.reddit_jraw.util.JrawUtils;
import com.soldeno.feedster.ui.dialogs.OAuthDialog;
import com.soldeno.feedster.ui.screens.socials.ISocialAction;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

import org.json.JSONObject;

public class FeedlyAuth extends Fragment {

    public static final String AUTH_URL = "http://localhost";
    public static final String CLIENT_ID = "YOUR_FEEDLY_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_FEEDLY_CLIENT_SECRET";
    private final String SCOPE = "https://cloud.feedly.com/subscriptions";
    private ISocialAction iSocialAction;
    private Disposable disposableAuth = null;

    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Null means the dialog closed before any redirect arrived, and a live disposable
            // means the exchange is still running; either way a failure is reported. A finished
            // exchange reads as disposed, so the cancel from doFinally only removes the fragment.
            if (disposableAuth == null || !disposableAuth.isDisposed()) {
                if (iSocialAction != null) {
                    // Disposing first stops an in-flight exchange from reporting success after
                    // this failure.
                    destroyDispose();
                    iSocialAction.socialNotAdded(3);
                }
            }
            destroyFragment();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes and onCreate does not
        // run again, so auth starts only once.
        setRetainInstance(true);
        auth();
    }

    public void setSocialAction(ISocialAction iSocialAction){
        this.iSocialAction = iSocialAction;
    }

    public void auth() {
        // This redirect URI has to match the one sent with the token request.
        HttpUrl loginUrl = HttpUrl.parse("https://cloud.feedly.com/v3/auth/auth").newBuilder()
                .addQueryParameter("client_id", CLIENT_ID)
                .addQueryParameter("client_secret", CLIENT_SECRET)
                .addQueryParameter("scope", SCOPE)
                .addQueryParameter("redirect_uri", AUTH_URL)
                .addQueryParameter("response_type", "code")
                .build();

        OAuthDialog oAuthDialog = OAuthDialog.newInstance(3, loginUrl.url().toString());
        oAuthDialog.show(getChildFragmentManager(), "Auth");
        oAuthDialog.setOnDismissListener(dismissListener);
    }

    public void onAuthResult(String url, Dialog dialog){
        disposableAuth = Completable
                .fromAction(() -> {

                    // A URL that yields no URI or no "code" query parameter leaves code empty.
                    URI uri = JrawUtils.newUri(url);
                    String code = "";
                    if (uri != null) {
                        Map<String, String> params = JrawUtils.parseUrlEncoded(uri.getQuery());
                        if (params.containsKey("code")) {
                            code = params.get("code");
                        }
                    }

                    // Throwing sends the failure to the error callback, which clears the stored
                    // token and reports socialNotAdded.
                    if(code.isEmpty()) throw new Exception("Code is Empty");

                    // start of the expiration period is set to one day before now
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) -1);

                    Gson gson = new Gson();
                    // getToken blocks, which is why this action runs on the io scheduler.
                    Token token = gson.fromJson(getToken(code).toString(), Token.class);
                    // Multiplied by 1000, e.g. 3600 becomes 3600000, to match the millisecond
                    // start date set next.
                    token.setExpirationTime(token.getExpirationTime()*1000L);
                    token.setStartExpirationDate(cal.getTimeInMillis());

                    SocialsPreferenceManager
                            .getInstance()
                            .setFeedlyToken(gson.toJson(token, Token.class));

                    SocialNetworks
                            .getInstance()
                            .getFeedlyApi()
                            .setToken(token);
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
                                iSocialAction.socialAdded(3);
                            }
                        }, e -> {
                            SocialsPreferenceManager.getInstance().setFeedlyToken("");
                            Log.e("Feedly Auth Error", "Error " + e.getMessage());
                            if (iSocialAction != null) {
                                iSocialAction.socialNotAdded(3);
                            }
                        });
    }

    /**
     * Sends the authorization_code exchange as a POST through the app's request queue and waits on
     * a RequestFuture that serves as both the success listener and the error listener. The wait is
     * capped at 20 seconds, and a timeout or request error is thrown to the caller.
     */
    private JSONObject getToken(final String code) throws Exception {
        // LinkedHashMap keeps the parameters in insertion order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("code", code);
        params.put("client_id", CLIENT_ID);
        params.put("client_secret", CLIENT_SECRET);
        params.put("redirect_uri", AUTH_URL);
        params.put("grant_type", "authorization_code");

        RequestFuture<String> future = RequestFuture.newFuture();
        MapJsonRequest request = new MapJsonRequest(Request.Method.POST,
                "https://cloud.feedly.com/v3/auth/token",
                params, null, future, future);

        CustomApplication.getInstance().addToRequestQueue(request, "auth");
        return new JSONObject(future.get(20, TimeUnit.SECONDS));
    }

    private void destroyDispose() {
        if (disposableAuth != null && !disposableAuth.isDisposed()) {
            disposableAuth.dispose();
        }
    }

    /**
     * Does nothing once the fragment is detached. commitAllowingStateLoss lets the removal go
     * through even after the activity has saved its state.
     */
    public void destroyFragment() {
        if (this.isAdded()) {
            if (disposableAuth != null && !disposableAuth.isDisposed()) {
                disposableAuth.dispose();
            }
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
