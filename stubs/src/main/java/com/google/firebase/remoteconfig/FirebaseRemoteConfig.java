package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Remote Config 16.x (com.google.firebase.remoteconfig.FirebaseRemoteConfig).
 * There is no Firebase project here: a fetch completes with nothing new, and every value is the
 * default of its type (false, 0, "").
 */
public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The settings tune fetching from the Firebase service, which this stand-in does not reach.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /**
     * Returns false: no fetched values exist to activate.
     */
    public boolean activateFetched() {
        return false;
    }

    public boolean getBoolean(String key) {
        return false;
    }

    public long getLong(String key) {
        return 0;
    }

    public String getString(String key) {
        return "";
    }
}
