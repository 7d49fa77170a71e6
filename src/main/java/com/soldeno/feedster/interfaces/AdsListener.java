/*
 * Lets a caller trigger an ads update and read the current native ad items.
 */
package com.soldeno.feedster.interfaces;

import com.soldeno.feedster.data.model.NativeAdItem;

import java.util.List;

public interface AdsListener {
    void updateAds();

    List<NativeAdItem> getAds();
}
