/*
 * Stand-in for Google Play billing's Purchase (1.x API): not the library. See BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String originalJson;

    private final String signature;

    private final String sku;

    private final String purchaseToken;

    /**
     * Takes sku and token apart from the JSON, while the library's public Purchase(json,
     * signature) reads them from the JSON.
     */
    Purchase(String originalJson, String signature, String sku, String purchaseToken) {
        this.originalJson = originalJson;
        this.signature = signature;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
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
