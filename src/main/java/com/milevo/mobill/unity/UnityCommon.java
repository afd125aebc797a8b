/*
 * Carries SDK results back to Unity. Each callback class keeps the eventId and IAPEvent of the
 * Unity request that created it. It turns the SDK's payload and exception into one JSON envelope
 * and passes the envelope's text to UnityPlayer.UnitySendMessage for the IAPManager object's
 * OnNativeMessage method. All four callbacks use the same envelope fields, so Unity can match each
 * reply to its request by eventId. runOnUiThread and getActivity let subclasses start SDK calls on
 * the main thread with Unity's current activity.
 */
package com.milevo.mobill.unity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.milevo.mobill.util.Logger;
import com.milevo.mobill.util.ObjectUtils;
import com.pridalio.android.iap.InAppPurchase;
import com.pridalio.android.iap.exception.InAppPurchaseException;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UnityCommon implements IAPUnityPlugin.AbstractUnityController {

    private static final String TAG = "UnityCommon";

    /**
     * Package-private so incoming Unity messages are parsed with the same names; echoing eventId
     * and event in every reply lets Unity pair each reply with its request.
     */
    static final String EVENT_ID_KEY = "eventId";
    static final String EVENT_KEY = "event";

    private static final String RESPONSE_IS_SUCCESS_KEY = "isSuccess";
    private static final String RESPONSE_CODE_KEY = "code";
    private static final String RESPONSE_MESSAGE_KEY = "message";
    private static final String RESPONSE_RESULT_KEY = "result";
    /**
     * Code reported when no exception occurred; on failure the exception's own error code is sent
     * instead.
     */
    private static final int RESPONSE_SUCCESS_CODE = 0;

    /**
     * UnitySendMessage delivers by GameObject name and method name, so renaming either one here
     * stops delivery unless the Unity side is renamed too.
     */
    private static final String UNITY_TARGET_OBJECT = "IAPManager";
    private static final String UNITY_EVENT_METHOD = "OnNativeMessage";

    @Override
    public void sendMessage(String method, String result) {
        UnityPlayer.UnitySendMessage(UNITY_TARGET_OBJECT, method, result);
        Logger.d("UnityCommon = sendMessage To Unity = %s %s", method, result);
    }

    /**
     * Read on each call, not cached.
     */
    final Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * On the main thread the runnable runs inline, before this method returns; from any other
     * thread it is posted to the main looper and runs later.
     */
    final void runOnUiThread(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            new Handler(mainLooper).post(runnable);
        }
    }

    /**
     * Keeps the request's eventId and event so the asynchronous SDK reply can be tagged; the three
     * callback classes below build the same envelope and differ only in payload type.
     */
    final class UnityPurchaseListCallback implements InAppPurchase.PurchaseListCallback {

        private int eventId;
        private IAPEvent event;

        UnityPurchaseListCallback(int eventId, IAPEvent event) {
            this.eventId = eventId;
            this.event = event;
        }

        @Override
        public void onCallback(JSONArray purchases, InAppPurchaseException e) {
            final JSONObject result = new JSONObject();
            try {
                result.put(EVENT_ID_KEY, eventId);
                // The enum is serialized through toString, which gives its constant name, such as
                // QUERY_PURCHASES.
                result.put(EVENT_KEY, event);
                // isSuccess is true exactly when no exception came back; in that case code is 0
                // and message is empty.
                result.put(RESPONSE_IS_SUCCESS_KEY, e == null);
                result.put(RESPONSE_CODE_KEY, e != null ? e.getErrorCode() : RESPONSE_SUCCESS_CODE);
                result.put(RESPONSE_MESSAGE_KEY, e == null ? "" : e.getMessage());
                // An empty payload is put as null, and org.json's put with a null value removes
                // the key, so Unity receives no result field at all.
                result.put(RESPONSE_RESULT_KEY, ObjectUtils.isEmpty(purchases) ? null : purchases);
            } catch (JSONException jsonException) {
                Logger.e(jsonException);
            }

            sendMessage(UNITY_EVENT_METHOD, result.toString());
        }
    }

    final class UnityItemsListCallback implements InAppPurchase.ItemListCallback {

        private int eventId;
        private IAPEvent event;

        UnityItemsListCallback(int eventId, IAPEvent event) {
            this.eventId = eventId;
            this.event = event;
        }

        @Override
        public void onCallback(JSONArray items, InAppPurchaseException e) {
            final JSONObject result = new JSONObject();
            try {
                result.put(EVENT_ID_KEY, eventId);
                result.put(EVENT_KEY, event);
                result.put(RESPONSE_IS_SUCCESS_KEY, e == null);
                result.put(RESPONSE_CODE_KEY, e != null ? e.getErrorCode() : RESPONSE_SUCCESS_CODE);
                result.put(RESPONSE_MESSAGE_KEY, e == null ? "" : e.getMessage());
                result.put(RESPONSE_RESULT_KEY, ObjectUtils.isEmpty(items) ? null : items);
            } catch (JSONException jsonException) {
                Logger.e(jsonException);
            }

            sendMessage(UNITY_EVENT_METHOD, result.toString());
        }
    }

    final class UnityPurchaseCallback implements InAppPurchase.PurchaseCallback {

        private int eventId;
        private IAPEvent event;

        UnityPurchaseCallback(int eventId, IAPEvent event) {
            this.eventId = eventId;
            this.event = event;
        }

        @Override
        public void onCallback(JSONObject purchase, InAppPurchaseException e) {
            final JSONObject result = new JSONObject();
            try {
                result.put(EVENT_ID_KEY, eventId);
                result.put(EVENT_KEY, event);
                result.put(RESPONSE_IS_SUCCESS_KEY, e == null);
                result.put(RESPONSE_CODE_KEY, e != null ? e.getErrorCode() : RESPONSE_SUCCESS_CODE);
                result.put(RESPONSE_MESSAGE_KEY, e == null ? "" : e.getMessage());
                result.put(RESPONSE_RESULT_KEY, ObjectUtils.isEmpty(purchase) ? null : purchase);
            } catch (JSONException jsonException) {
                Logger.e(jsonException);
            }

            sendMessage(UNITY_EVENT_METHOD, result.toString());
        }
    }

    final class UnityIncompletePurchasesCallback implements InAppPurchase.IncompletePurchasesCallback {

        private int eventId;
        private IAPEvent event;

        UnityIncompletePurchasesCallback(int eventId, IAPEvent event) {
            this.eventId = eventId;
            this.event = event;
        }

        @Override
        public void onCallback(JSONObject items, InAppPurchaseException e) {
            final JSONObject result = new JSONObject();
            try {
                result.put(EVENT_ID_KEY, eventId);
                result.put(EVENT_KEY, event);
                result.put(RESPONSE_IS_SUCCESS_KEY, e == null);
                result.put(RESPONSE_CODE_KEY, e != null ? e.getErrorCode() : RESPONSE_SUCCESS_CODE);
                result.put(RESPONSE_MESSAGE_KEY, e == null ? "" : e.getMessage());
                result.put(RESPONSE_RESULT_KEY, ObjectUtils.isEmpty(items) ? null : items);
            } catch (JSONException jsonException) {
                Logger.e(jsonException);
            }

            sendMessage(UNITY_EVENT_METHOD, result.toString());
        }
    }
}
