/* Stand-in for Google Play Billing (see BillingClient.java): told when the connection is made or lost. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
