// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core;

import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the active session as JSON in SharedPreferences, so it survives restarts.
 */
public class SessionManager<T> {
    private static final String ACTIVE_SESSION = "active_session";

    private final SharedPreferences preferences;
    private final Class<T> sessionClass;
    private final Gson gson = new Gson();

    SessionManager(SharedPreferences preferences, Class<T> sessionClass) {
        this.preferences = preferences;
        this.sessionClass = sessionClass;
    }

    /**
     * Null when no user is signed in.
     */
    public T getActiveSession() {
        return gson.fromJson(preferences.getString(ACTIVE_SESSION, null), sessionClass);
    }

    public void setActiveSession(T session) {
        preferences.edit().putString(ACTIVE_SESSION, gson.toJson(session)).apply();
    }

    public void clearActiveSession() {
        preferences.edit().remove(ACTIVE_SESSION).apply();
    }
}
