// Stand-in for the Twitter Kit 3.x sign-in (TwitterAuthClient), written for this project: instead of
// the library's login screen it runs the OAuth 1.0a steps on api.twitter.com itself (request token,
// the authorize page, access token), so the user the server's authorize page approves is signed in.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.internal.TwitterApi;
import com.twitter.sdk.android.core.internal.network.OkHttpClientHelper;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TwitterAuthClient {
    private static final String CALLBACK_URL = "twittersdk://callback";

    /**
     * Signs in off the main thread, keeps the new session as the active one and reports on the
     * main thread: success, or failure when a step is refused or the server can't be reached.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                TwitterCore.getInstance().getSessionManager().setActiveSession(requestSession());
                mainThread.post(() -> callback.success(new Result<>()));
            } catch (IOException | RuntimeException e) {
                mainThread.post(() -> callback.failure(new TwitterException("Twitter sign-in failed: " + e)));
            }
        }, "TwitterAuthClient").start();
    }

    private TwitterSession requestSession() throws IOException {
        String host = new TwitterApi().getBaseHostUrl();
        // A temporary token, asked for with the consumer key alone.
        HttpUrl temporary = post(null, host + "/oauth/request_token", "oauth_callback", CALLBACK_URL);
        TwitterSession temporarySession = new TwitterSession(0, temporary.queryParameter("oauth_token"),
                temporary.queryParameter("oauth_token_secret"));
        // The authorize page: once the user approves, it sends the browser on to the callback with
        // a verifier.
        Request authorize = new Request.Builder()
                .url(host + "/oauth/authorize?oauth_token=" + temporarySession.getToken()).build();
        String callback;
        try (Response page = client(temporarySession).newCall(authorize).execute()) {
            callback = page.header("Location", "");
        }
        // The verifier buys the access token of the user.
        HttpUrl access = post(temporarySession, host + "/oauth/access_token", "oauth_verifier",
                Uri.parse(callback).getQueryParameter("oauth_verifier"));
        return new TwitterSession(Long.parseLong(access.queryParameter("user_id")),
                access.queryParameter("oauth_token"), access.queryParameter("oauth_token_secret"));
    }

    /**
     * A signed form POST; its form-encoded answer comes back as the query of a URL.
     */
    private HttpUrl post(TwitterSession session, String url, String name, String value) throws IOException {
        Request request = new Request.Builder().url(url)
                .post(new FormBody.Builder().add(name, value).build()).build();
        try (Response response = client(session).newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(url + " answered " + response.code());
            }
            return HttpUrl.get(url + "?" + response.body().string());
        }
    }

    private OkHttpClient client(TwitterSession session) {
        TwitterAuthConfig authConfig = TwitterCore.getInstance().getAuthConfig();
        return OkHttpClientHelper.getOkHttpClient(session, authConfig).newBuilder()
                .followRedirects(false).build();
    }

    /**
     * No sign-in screen is started, so there is no result to finish.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
