// Replacement for Twitter Kit 3.x, written for this project (the library is not served by any registry).
package com.twitter.sdk.android.core.internal;

public class TwitterApi {

    public String getBaseHostUrl() {
        return "https://api.twitter.com";
    }
}
