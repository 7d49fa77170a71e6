package com.android.billingclient.api;

/**
 * Stand-in for Play Billing 1.x's connection listener
 * (com.android.billingclient.api.BillingClientStateListener).
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
