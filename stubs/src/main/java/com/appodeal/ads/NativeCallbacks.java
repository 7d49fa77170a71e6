package com.appodeal.ads;

/**
 * Stand-in for Appodeal's native ad callbacks (com.appodeal.ads.NativeCallbacks 2.5.x).
 */
public interface NativeCallbacks {

    void onNativeLoaded();

    void onNativeFailedToLoad();

    void onNativeShown(NativeAd nativeAd);

    void onNativeShowFailed(NativeAd nativeAd);

    void onNativeClicked(NativeAd nativeAd);

    void onNativeExpired();
}
