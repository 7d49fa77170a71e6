/*
 * Pairs an Appodeal NativeAd with an AttachmentSizeItem. There are no setters, so both values stay
 * fixed after construction.
 */
package com.soldeno.feedster.data.model;

import com.appodeal.ads.NativeAd;

public class NativeAdItem {
    private NativeAd nativeAd;
    private AttachmentSizeItem sizeItem;

    public NativeAdItem(NativeAd nativeAd, AttachmentSizeItem sizeItem) {
        this.nativeAd = nativeAd;
        this.sizeItem = sizeItem;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public AttachmentSizeItem getSizeItem() {
        return sizeItem;
    }
}
