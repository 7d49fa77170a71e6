package com.appodeal.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Appodeal's native ad container (com.appodeal.ads.NativeAdView 2.5.x): a plain
 * FrameLayout. The stand-in SDK serves no ad, so there is nothing to render or track; the parts
 * and the ad handed to it are not kept.
 */
public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public void setTitleView(View view) {
    }

    public void setDescriptionView(View view) {
    }

    public void setRatingView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setNativeIconView(NativeIconView view) {
    }

    public void setNativeMediaView(NativeMediaView view) {
    }

    public void registerView(NativeAd nativeAd) {
    }
}
