package com.appodeal.ads;

/**
 * Stand-in for an Appodeal native ad (com.appodeal.ads.NativeAd 2.5.x). The stand-in SDK serves
 * none.
 */
public interface NativeAd {

    String getTitle();

    String getDescription();

    String getCallToAction();

    /**
     * 0 means the ad has no rating.
     */
    float getRating();
}
