/*
 * Supplies native ad items on request; the defaults return null and do nothing.
 */
package com.soldeno.feedster;

import com.soldeno.feedster.items.NativeAdItem;

import java.util.ArrayList;

public interface AdsListener {
    default ArrayList<NativeAdItem> getAds() {
        return null;
    }

    default void refreshAds() {

    }

}
