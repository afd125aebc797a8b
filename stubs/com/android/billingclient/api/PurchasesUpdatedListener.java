/*
 * Stand-in for Google Play billing's PurchasesUpdatedListener (1.x API): not the library.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
