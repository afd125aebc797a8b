/*
 * Stand-in for Google Play billing's BillingFlowParams (1.x API): not the library. See BillingClient.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    private String sku;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public static class Builder {

        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        /** The stand-in sells one type, SkuType.INAPP. */
        public Builder setType(String type) {
            // Drops the type, which the library stores.
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
