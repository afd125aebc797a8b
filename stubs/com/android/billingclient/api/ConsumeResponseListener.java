/*
 * Stand-in for Google Play billing's ConsumeResponseListener (1.x API): not the library.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(int responseCode, String purchaseToken);
}
