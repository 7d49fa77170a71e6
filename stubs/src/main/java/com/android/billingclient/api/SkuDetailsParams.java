package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing 1.x item details query (com.android.billingclient.api.SkuDetailsParams).
 * The stand-in client has no billing service to send the query to, so it keeps nothing.
 */
public class SkuDetailsParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setSkusList(List<String> skusList) {
            return this;
        }

        public Builder setType(String skuType) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }
}
