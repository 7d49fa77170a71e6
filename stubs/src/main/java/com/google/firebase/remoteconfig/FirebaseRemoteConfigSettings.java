package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config 16.x settings
 * (com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings), built with no options.
 */
public class FirebaseRemoteConfigSettings {

    public static class Builder {

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
