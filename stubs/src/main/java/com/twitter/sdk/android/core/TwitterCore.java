// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core;

import android.content.Context;

import com.twitter.sdk.android.core.internal.network.OkHttpClientHelper;

public class TwitterCore {
    static TwitterCore instance;

    private final TwitterAuthConfig authConfig;
    private final SessionManager<TwitterSession> sessionManager;

    TwitterCore(TwitterConfig config) {
        authConfig = config.authConfig;
        sessionManager = new SessionManager<>(config.context.getSharedPreferences(
                "twitter_session", Context.MODE_PRIVATE), TwitterSession.class);
    }

    public static TwitterCore getInstance() {
        return instance;
    }

    /**
     * A new client is built on each call, so its requests are signed with the session that is
     * active now.
     */
    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(OkHttpClientHelper.getOkHttpClient(
                sessionManager.getActiveSession(), authConfig));
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }
}
