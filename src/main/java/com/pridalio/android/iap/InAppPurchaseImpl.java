/*
 * Chains IAP server requests and Google Play billing calls through callback objects to implement
 * the purchase SDK. ServerCallback turns a server reply into data or an InAppPurchaseException
 * code; BillingFlow adds a billing connection, a queue of purchase tokens consumed one at a time,
 * and one finish step that ends the connection and reports. PurchaseFlow walks item lookup,
 * reservation, market purchase, verification and consumption in that order, re-entering onSuccess
 * at each server step, while processesIncompletePurchases verifies all owned purchases in one
 * request and consumes those verified.
 */
package com.pridalio.android.iap;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.R;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.INEItem;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppRequester;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.util.Logger;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.List;

/**
 * {@link InAppPurchase} through the IAP server ({@link AbstractInAppRequester}) and Google Play billing.
 */
class InAppPurchaseImpl implements InAppPurchase {

    /**
     * One requester serves every call and flow of this instance; its methods take the callback
     * that receives the server reply.
     */
    private final AbstractInAppRequester requester = new InAppRequester();

    @Override
    public void setDebugMode(boolean debuggable) {
        Logger.setDebugMode(debuggable);
    }

    @Override
    public void registerUserId(String userId) {
        InAppConfigurationManager.getInstance().getUserSession().setUserId(userId);
    }

    @Override
    public void queryItems(Activity activity, final ItemListCallback callback) {
        // ArrayCallback turns the reply into a JSONArray or an exception before the caller sees
        // it.
        requester.queryItems(new ArrayCallback(activity) {

            @Override
            void onResult(JSONArray items, InAppPurchaseException e) {
                callback.onCallback(items, e);
            }
        });
    }

    @Override
    public void queryPurchases(Activity activity, final PurchaseListCallback callback) {
        // Server purchases go through the same array conversion as items.
        requester.queryIncompletedPurchases(new ArrayCallback(activity) {

            @Override
            void onResult(JSONArray purchases, InAppPurchaseException e) {
                callback.onCallback(purchases, e);
            }
        });
    }

    @Override
    public void requestPurchase(Activity activity, long itemId, PurchaseCallback callback) {
        // Each purchase gets a new flow with its own billing client, dialog and state, so flows
        // share no progress.
        new PurchaseFlow(activity, itemId, callback).start();
    }

    @Override
    public void processesIncompletePurchases(Activity activity, final IncompletePurchasesCallback callback) {
        // Connects to billing, reads the purchases the market still owns, verifies them all in one
        // server call and consumes only those the server lists as verified.
        new BillingFlow(activity) {

            @Override
            void onConnected() {
                final Purchase.PurchasesResult owned = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                // A failed market query ends the flow with INAPP_FAILED before the server is
                // called.
                if (owned.getResponseCode() != BillingResponse.OK) {
                    fail(InAppPurchaseException.INAPP_FAILED);
                } else if (owned.getPurchasesList().isEmpty()) {
                    // Nothing owned means success with no result and no server call.
                    finish(null, null);
                } else {
                    try {
                        final JSONArray purchases = new JSONArray();
                        for (Purchase purchase : owned.getPurchasesList()) {
                            purchases.put(toVerifyParams(purchase));
                        }
                        // This flow is the server callback, so the reply comes back to onSuccess
                        // below or to onFailure.
                        requester.requestMultipleVerification(purchases, this);
                    } catch (JSONException e) {
                        throw new InAppRuntimeException(e);
                    }
                }
            }

            @Override
            void onSuccess(JsonElement aData) throws JSONException {
                final JSONObject result = new JSONObject(String.valueOf(aData));
                // A reply without a verified array throws JSONException, which ServerCallback
                // turns into SERVER_UNKNOWN.
                final JSONArray verified = result.getJSONArray("verified");
                for (int i = 0; i < verified.length(); i++) {
                    // Only verified tokens are queued, so purchases the server rejects stay owned
                    // in the market for a later run.
                    tokensToConsume.add(verified.getJSONObject(i).getString(AbstractInAppRequester.PURCHASE_TOKEN));
                }
                // The whole server result, not just the verified part, goes to the caller once
                // consumption ends.
                consume(result);
            }

            @Override
            void onFinish(JSONObject result, InAppPurchaseException e) {
                callback.onCallback(result, e);
            }
        }.connect();
    }

    /**
     * Builds the verification params for one market purchase: app id, user channel and the user id
     * last given to registerUserId, plus the purchase's sku, token, signature and original JSON,
     * with verify type PURCHASE.
     */
    private static JSONObject toVerifyParams(Purchase purchase) throws JSONException {
        final InAppConfigurationManager manager = InAppConfigurationManager.getInstance();
        final JSONObject params = new JSONObject();
        params.put(AbstractInAppRequester.APP_SEQ_KEY, manager.getAppId());
        params.put(AbstractInAppRequester.USER_CHANNEL_KEY, manager.getUserSession().getUserChannel());
        params.put(AbstractInAppRequester.USER_KEY, manager.getUserSession().getUserId());
        params.put(AbstractInAppRequester.MARKET_ITEM_KEY, purchase.getSku());
        params.put(AbstractInAppRequester.PURCHASE_TOKEN, purchase.getPurchaseToken());
        params.put(AbstractInAppRequester.SIGNATURE_KEY, purchase.getSignature());
        params.put(AbstractInAppRequester.RECEIPT_KEY, purchase.getOriginalJson());
        params.put(AbstractInAppRequester.VERIFY_TYPE_KEY, AbstractInAppRequester.VerifyType.PURCHASE.name());
        return params;
    }

    /**
     * Hands on the server's result; a failed or unreadable one as an {@link InAppPurchaseException}.
     */
    private abstract static class ServerCallback implements InAppCallback<JsonElement> {

        /**
         * Needed to load the exception's message string.
         */
        final Activity activity;

        ServerCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void onCallback(INEResult aResult, JsonElement aData) {
            if (!aResult.isSuccess()) {
                Logger.d("InAppPurchase, server failed = %d %s", aResult.getCode(), aResult.getMessage());
                // The failed default marks a request that never got a usable reply, so it maps to
                // SERVER_UNKNOWN; any other non-success code came from the server and maps to
                // SERVER_FAILED.
                final boolean unknown = aResult.getCode() == AbstractInAppRequester.DEFAULT_FAILED_CODE;
                onFailure(new InAppPurchaseException(activity, unknown ? InAppPurchaseException.SERVER_UNKNOWN : InAppPurchaseException.SERVER_FAILED));
                return;
            }
            try {
                // A parse error in any subclass's onSuccess is reported as SERVER_UNKNOWN instead
                // of leaving this callback.
                onSuccess(aData);
            } catch (JSONException | JsonParseException e) {
                Logger.e(e);
                onFailure(new InAppPurchaseException(activity, InAppPurchaseException.SERVER_UNKNOWN));
            }
        }

        abstract void onSuccess(JsonElement aData) throws JSONException;

        abstract void onFailure(InAppPurchaseException e);
    }

    /**
     * Hands on the server's array, or the failure.
     */
    private abstract static class ArrayCallback extends ServerCallback {

        ArrayCallback(Activity activity) {
            super(activity);
        }

        @Override
        final void onSuccess(JsonElement aData) throws JSONException {
            // The Gson element is turned into org.json through its text form.
            onResult(new JSONArray(String.valueOf(aData)), null);
        }

        @Override
        final void onFailure(InAppPurchaseException e) {
            onResult(null, e);
        }

        abstract void onResult(JSONArray array, InAppPurchaseException e);
    }

    /**
     * Works with the market's billing, then consumes the purchases that the server verified.
     */
    private abstract static class BillingFlow extends ServerCallback implements PurchasesUpdatedListener, BillingClientStateListener, ConsumeResponseListener {

        /**
         * Built with this flow as its purchases listener, so market purchase results reach
         * onPurchasesUpdated.
         */
        final BillingClient billingClient;

        /**
         * Tokens still to consume, in order; PurchaseFlow also checks whether it is empty to tell
         * its server replies apart.
         */
        final ArrayDeque<String> tokensToConsume = new ArrayDeque<>();

        /**
         * Held while tokens are consumed and handed to onFinish at the end.
         */
        private JSONObject result;

        BillingFlow(Activity activity) {
            super(activity);
            this.billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        }

        final void connect() {
            // Setup completes asynchronously in onBillingSetupFinished.
            billingClient.startConnection(this);
        }

        abstract void onConnected();

        abstract void onFinish(JSONObject result, InAppPurchaseException e);

        @Override
        public void onBillingSetupFinished(int responseCode) {
            if (responseCode == BillingResponse.OK) {
                // Subclasses start their market work only once setup succeeded.
                onConnected();
            } else {
                fail(InAppPurchaseException.INAPP_INITIALIZE_ERROR);
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            fail(InAppPurchaseException.INAPP_INITIALIZE_ERROR);
        }

        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        }

        /**
         * Consumes tokensToConsume one by one, then finishes with the result.
         */
        final void consume(JSONObject result) {
            this.result = result;
            // Enters the consume loop as if a consume had just succeeded, so the first token is
            // polled here; with two tokens: consume t1, then t2 on its OK reply, then finish with
            // the result.
            onConsumeResponse(BillingResponse.OK, null);
        }

        @Override
        public void onConsumeResponse(int responseCode, String purchaseToken) {
            // A failed consume stops the loop with INAPP_FAILED, leaving the remaining tokens
            // owned in the market.
            if (responseCode != BillingResponse.OK) {
                fail(InAppPurchaseException.INAPP_FAILED);
            } else if (tokensToConsume.isEmpty()) {
                finish(result, null);
            } else {
                billingClient.consumeAsync(tokensToConsume.poll(), this);
            }
        }

        @Override
        final void onFailure(InAppPurchaseException e) {
            finish(null, e);
        }

        final void fail(int errorCode) {
            finish(null, new InAppPurchaseException(activity, errorCode));
        }

        final void finish(JSONObject result, InAppPurchaseException e) {
            // Every outcome passes here, so the billing connection is ended before the subclass
            // reports.
            billingClient.endConnection();
            onFinish(result, e);
        }
    }

    /**
     * Finds the item among the server's, reserves it, buys it in the market, has the server verify
     * the purchase and consumes it, with a progress dialog up meanwhile.
     */
    private final class PurchaseFlow extends BillingFlow {

        private final long itemId;

        private final PurchaseCallback callback;

        private final Dialog dialog;

        /**
         * Null until the item list reply is read; once set, it tells later replies apart from the
         * first.
         */
        private INEItem item;

        /**
         * Taken from the reservation reply and sent back with the verification.
         */
        private long paymentSeq;

        PurchaseFlow(Activity activity, long itemId, PurchaseCallback callback) {
            super(activity);
            this.itemId = itemId;
            this.callback = callback;
            this.dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.com_pridalio_iap_main);
            // Not cancelable, so the dialog stays up until onFinish dismisses it.
            dialog.setCancelable(false);
        }

        void start() {
            dialog.show();
            // The flow is its own server callback for every step, so onSuccess handles three
            // different replies.
            requester.queryItems(this);
        }

        @Override
        void onSuccess(JsonElement aData) throws JSONException {
            // The three replies are told apart by state: no item yet means the item list; an item
            // but no queued token means the reservation; a queued token, added before verification
            // is sent, means the verified purchase.
            if (item == null) { // the server's items
                // Gson fills INEItem's fields from same-named reply keys; a later entry with the
                // same id replaces an earlier one.
                for (INEItem listed : new Gson().fromJson(aData, INEItem[].class)) {
                    if (listed.getItemId() == itemId) {
                        item = listed;
                    }
                }
                if (item == null) {
                    // An id the server doesn't list fails before billing is touched.
                    fail(InAppPurchaseException.INAPP_FAILED);
                } else {
                    requester.requestReservation(item, this);
                }
            } else if (tokensToConsume.isEmpty()) { // the reservation
                paymentSeq = new JSONObject(String.valueOf(aData)).getLong(AbstractInAppRequester.PAYMENT_SEQ_KEY);
                // Billing is connected only after the reservation, so onConnected can launch the
                // purchase at once.
                connect();
            } else { // the verified purchase
                // The verified purchase is kept as the result while its token is consumed.
                consume(new JSONObject(String.valueOf(aData)));
            }
        }

        @Override
        void onConnected() {
            final BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setSku(item.getMarketItemId())
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            if (billingClient.launchBillingFlow(activity, params) != BillingResponse.OK) {
                fail(InAppPurchaseException.INAPP_FAILED);
            }
        }

        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            // Only the first purchase of the update is handled.
            if (responseCode == BillingResponse.OK && purchases != null && !purchases.isEmpty()) {
                final Purchase purchase = purchases.get(0);
                // Queued before the request so the verification reply is recognised in onSuccess;
                // if verification fails, the token is not consumed and the purchase stays owned.
                tokensToConsume.add(purchase.getPurchaseToken());
                try {
                    // The reservation's payment seq is added to the usual verify params.
                    requester.requestVerification(toVerifyParams(purchase).put(AbstractInAppRequester.PAYMENT_SEQ_KEY, paymentSeq), this);
                } catch (JSONException e) {
                    throw new InAppRuntimeException(e);
                }
            } else if (responseCode == BillingResponse.USER_CANCELED) {
                fail(InAppPurchaseException.USER_CANCEL);
            } else {
                fail(InAppPurchaseException.INAPP_FAILED);
            }
        }

        @Override
        void onFinish(JSONObject result, InAppPurchaseException e) {
            // Reached on each outcome that goes through finish, so the dialog closes with the
            // flow.
            dialog.dismiss();
            callback.onCallback(result, e);
        }
    }
}
