package com.android.billingclient.api;

/**
 * Stand-in for Play Billing 1.x item details (com.android.billingclient.api.SkuDetails). The
 * stand-in client never finds any.
 */
public class SkuDetails {

    private String price;

    public String getPrice() {
        return price;
    }
}
