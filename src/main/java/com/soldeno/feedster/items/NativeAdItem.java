/*
 * Pairs an Appodeal native ad with its display size; both are fixed at construction, since there
 * are no setters.
 */
package com.soldeno.feedster.items;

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
