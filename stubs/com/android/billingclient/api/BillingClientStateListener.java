/*
 * Stand-in for Google Play billing's BillingClientStateListener (1.x API): not the library.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
