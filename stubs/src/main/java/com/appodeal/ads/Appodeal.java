package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Appodeal ad SDK (com.appodeal.ads.Appodeal 2.5.x, native ads only). No ad
 * network is served: nothing loads, each cache request ends as failed to load, and no native ad is
 * ever handed out.
 */
public class Appodeal {

    private static NativeCallbacks nativeCallbacks;

    public static void initialize(Activity activity, String appKey, int adTypes) {
        Log.i("Appodeal", "no ad network: no ads will load");
    }

    /**
     * Ad networks, location, caching and ad kinds are settings of the ad service, which does not
     * exist here; they change nothing.
     */
    public static void disableNetwork(Context context, String network) {
    }

    public static void disableLocationPermissionCheck() {
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
    }

    public static void setNativeAdType(Native.NativeAdType nativeAdType) {
    }

    public static void setNativeCallbacks(NativeCallbacks callbacks) {
        nativeCallbacks = callbacks;
    }

    public static void cache(Activity activity, int adTypes) {
        if (nativeCallbacks != null) {
            nativeCallbacks.onNativeFailedToLoad();
        }
    }

    public static List<NativeAd> getNativeAds(int count) {
        return Collections.emptyList();
    }
}
