// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Play Billing Library 1.x,
// not served).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
