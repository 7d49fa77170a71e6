package com.appodeal.ads;

/**
 * Stand-in for Appodeal's native ad settings holder (com.appodeal.ads.Native 2.5.x).
 */
public class Native {

    public enum NativeAdType {
        NoVideo
    }
}
