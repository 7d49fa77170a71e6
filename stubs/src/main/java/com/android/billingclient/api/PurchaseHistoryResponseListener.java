package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing 1.x's purchase history listener
 * (com.android.billingclient.api.PurchaseHistoryResponseListener).
 */
public interface PurchaseHistoryResponseListener {

    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
