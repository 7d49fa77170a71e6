package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing 1.x's item details listener
 * (com.android.billingclient.api.SkuDetailsResponseListener).
 */
public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
