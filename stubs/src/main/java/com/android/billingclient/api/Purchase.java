package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for a Play Billing 1.x purchase (com.android.billingclient.api.Purchase). The stand-in
 * client never finds or makes one.
 */
public class Purchase {

    private long purchaseTime;

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public static class PurchasesResult {

        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
