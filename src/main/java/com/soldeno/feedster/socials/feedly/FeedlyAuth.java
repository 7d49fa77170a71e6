/*
 * Runs the Feedly OAuth authorization-code login inside a retained, headless fragment. On creation
 * it opens an OAuthDialog at Feedly's authorize page. The dialog's final redirect URL comes back
 * through onAuthResult, which pulls out the code, exchanges it for a token and saves that token on
 * a background thread. Success or failure is then reported to the ISocialAction with id 3. A
 * dismissal with no finished exchange reports failure and removes the fragment. disposableAuth is
 * the state that links the exchange, the dismiss listener and the cleanup.
 */
package com.soldeno.feedster.socials.feedly;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.dialogs.OAuthDialog;
import com.soldeno.feedster.managers.SocialsPreferenceManager;
import com.soldeno.feedster.network.JsonResponse;
import com.soldeno.feedster.sdks.reddit_jraw.util.JrawUtils;
import com.soldeno.feedster.socials.ISocialAction;
import com.soldeno.feedster.socials.SocialNetworks;
import com.soldeno.feedster.socials.Token;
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
    private final String SCOPE = "https://cloud.feedly.com/subscriptions";
    public static final String AUTH_URL = "http://localhost";
    public static final String CLIENT_ID = "YOUR_FEEDLY_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_FEEDLY_CLIENT_SECRET";

    /**
     * May be null, since it is set after creation; every callback checks it first.
     */
    private ISocialAction iSocialAction;
    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // A finished subscription reports itself disposed. So this only reports failure when
            // no exchange was started, or one is still running, which it cancels first.
            if((disposableAuth == null || !disposableAuth.isDisposed()) && iSocialAction != null){
                destroyDispose();
                iSocialAction.socialNotAdded(3);
            }
            destroyFragment();
        }
    };
    /**
     * Holds the running code exchange. It stays null until onAuthResult subscribes.
     */
    private Disposable disposableAuth = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps disposableAuth and the listener across configuration
        // changes, so onCreate and auth run only once.
        this.setRetainInstance(true);
        auth();
    }

    public void setSocialAction(ISocialAction iSocialAction) {
        this.iSocialAction = iSocialAction;
    }

    public void auth(){
        // Asks for response_type=code, so the redirect to AUTH_URL carries a code query parameter
        // for onAuthResult to exchange.
        OAuthDialog fragment = OAuthDialog.newInstance(3, HttpUrl.parse("https://cloud.feedly.com/v3/auth/auth").newBuilder()
                .addQueryParameter("client_id", CLIENT_ID)
                .addQueryParameter("client_secret", CLIENT_SECRET)
                .addQueryParameter("scope", SCOPE)
                .addQueryParameter("redirect_uri", AUTH_URL)
                .addQueryParameter("response_type", "code")
                .build().url().toString());
        fragment.show(getChildFragmentManager(), "Auth");
        fragment.setOnDismissListener(dismissListener);
    }

    public void onAuthResult(String url, @Nullable final Dialog dialog){
        Completable validTask = Completable.fromAction(() -> {
            URI uri = JrawUtils.newUri(url);
            // Stays empty when the URL can't be parsed or has no code, so the check below fails
            // the task.
            String codeStr = "";
            if (uri != null) {
                Map<String, String> map = JrawUtils.parseUrlEncoded(uri.getQuery());
                if (map.containsKey("code")) codeStr = map.get("code");
            }
            if (codeStr.isEmpty()) throw new Exception("Code is Empty");
            // Expiration is counted from one day back
            Calendar cal = Calendar.getInstance();
            // The lenient Calendar rolls a zero day back into the previous month. On the 1st, for
            // example, the start date becomes the last day of the prior month.
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 1);
            Gson gson = new Gson();
            Token feedlyToken = gson.fromJson(getToken(codeStr).toString(), Token.class);
            // Scales the expiration by 1000 (3600 becomes 3,600,000), matching the millisecond
            // start date from getTimeInMillis.
            feedlyToken.setExpirationTime(feedlyToken.getExpirationTime() * 1000L);
            feedlyToken.setStartExpirationDate(cal.getTimeInMillis());
            SocialsPreferenceManager.getInstance().setFeedlyToken(gson.toJson(feedlyToken, Token.class));
            SocialNetworks.getInstance().getFeedlyApi().setToken(feedlyToken);
        });
        // The blocking exchange runs on the io scheduler, and results arrive on the main thread.
        // doFinally cancels the dialog on success or error.
        disposableAuth = validTask.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(() -> {
            if (dialog != null) dialog.cancel();
        }).subscribe(() -> {
                    if(iSocialAction != null) iSocialAction.socialAdded(3);
                },
                throwable -> {
                    // Clears any token saved before the failure, such as when setting it on the
                    // API throws.
                    SocialsPreferenceManager.getInstance().setFeedlyToken("");
                    Log.e("Feedly Auth Error", "Error " + throwable.getMessage());
                    if(iSocialAction != null) iSocialAction.socialNotAdded(3);
                });
    }


    /**
     * Blocks the calling thread for up to 20 seconds, so it must only run off the main thread, as
     * it does inside the Completable. A Volley error or timeout throws here and reaches the error
     * branch of onAuthResult.
     */
    private JSONObject getToken(String code) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("client_id", CLIENT_ID);
        map.put("client_secret", CLIENT_SECRET);
        map.put("redirect_uri", AUTH_URL);
        map.put("grant_type", "authorization_code");
        RequestFuture<JSONObject> futureRequest = RequestFuture.newFuture();
        // The future serves as both the success and the error listener, so get() either returns
        // the JSON body or throws.
        JsonResponse jsObjRequest = new JsonResponse(Request.Method.POST, "https://cloud.feedly.com/v3/auth/token", map, null, futureRequest, futureRequest);
        CustomApplication.getInstance().addToRequestQueue(jsObjRequest, "auth");
        return futureRequest.get(20, TimeUnit.SECONDS);
    }

    private void destroyDispose() {
        if(disposableAuth != null && !disposableAuth.isDisposed()){
            disposableAuth.dispose();
        }
    }

    /**
     * Does nothing once the fragment is detached, since getActivity() would then be null.
     */
    public void destroyFragment(){
        if(this.isAdded()){
            if(disposableAuth != null && !disposableAuth.isDisposed()){
                disposableAuth.dispose();
            }
            getActivity().getSupportFragmentManager().beginTransaction().remove(FeedlyAuth.this).commit();
        }
    }
}
