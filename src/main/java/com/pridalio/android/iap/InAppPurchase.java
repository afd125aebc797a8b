package com.pridalio.android.iap;

import android.app.Activity;

import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The purchase SDK, as {@link InAppPurchases#InAppPurchase}.
 * Callbacks run on the main thread; a failure comes as an {@link InAppPurchaseException}.
 */
public interface InAppPurchase {

    /**
     * Turns Logger's debug lines on or off for the whole process.
     */
    void setDebugMode(boolean debuggable);

    /**
     * Sent as the user in verification params; while unset it is null.
     */
    void registerUserId(String userId);

    /**
     * Buys the item and returns the purchase that the server verified.
     */
    void requestPurchase(Activity activity, long itemId, PurchaseCallback callback);

    /**
     * The user's purchases that the server verified.
     */
    void queryPurchases(Activity activity, PurchaseListCallback callback);

    /**
     * The server's active items.
     */
    void queryItems(Activity activity, ItemListCallback callback);

    /**
     * Verifies and consumes the purchases that the market still owns.
     */
    void processesIncompletePurchases(Activity activity, IncompletePurchasesCallback callback);

    /**
     * A success may come with a null purchase; otherwise exactly one argument is non-null.
     */
    interface PurchaseCallback {

        void onCallback(JSONObject purchase, InAppPurchaseException e);
    }

    interface PurchaseListCallback {

        void onCallback(JSONArray purchases, InAppPurchaseException e);
    }

    interface ItemListCallback {

        void onCallback(JSONArray items, InAppPurchaseException e);
    }

    /**
     * A null result with a null e means the market owned nothing to process.
     */
    interface IncompletePurchasesCallback {

        void onCallback(JSONObject result, InAppPurchaseException e);
    }
}
