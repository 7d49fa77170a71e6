package com.android.billingclient.api;

/**
 * Stand-in for Play Billing 1.x purchase flow parameters
 * (com.android.billingclient.api.BillingFlowParams). The stand-in client has no billing service
 * to buy from, so it keeps nothing.
 */
public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String skuType) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
