/* Stand-in for Google Play Billing (see BillingClient.java): told what a purchase flow ended with. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
