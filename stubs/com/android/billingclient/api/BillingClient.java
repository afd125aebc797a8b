/*
 * Stand-in for Google Play's billing library (1.x API), which no registry here serves: not the library.
 * It answers unpaid (USER_CANCELED) unless a test has called setPaid(true); then it makes a purchase
 * that stays owned until it is consumed.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final List<Purchase> owned = new ArrayList<>();

    private static boolean paid;

    private final Context context;

    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** For tests only: whether the market's account pays. */
    public static void setPaid(boolean pays) {
        paid = pays;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Reports OK at once, while the library answers only after binding to the Play service.
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            // No purchase screen is shown: unless setPaid(true) was called, the stub reports
            // USER_CANCELED at once.
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            return BillingResponse.OK;
        }
        final String token = UUID.randomUUID().toString();
        final String json = String.format("{\"orderId\":\"GPA.%s\",\"packageName\":\"%s\",\"productId\":\"%s\",\"purchaseTime\":%d,\"purchaseToken\":\"%s\"}",
                UUID.randomUUID(), context.getPackageName(), params.getSku(), System.currentTimeMillis(), token);
        // The signature is a UUID made from the JSON text, not a signature from Play.
        final Purchase purchase = new Purchase(json, UUID.nameUUIDFromBytes(json.getBytes()).toString(), params.getSku(), token);
        owned.add(purchase);
        listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // skuType is ignored, and every owned purchase is returned.
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        final boolean consumed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        consumeListener.onConsumeResponse(consumed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    public static final class Builder {

        private final Context context;

        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
