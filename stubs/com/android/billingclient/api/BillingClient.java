/*
 * Stand-in for Google Play Billing (a store service that can't be reached here): the billing
 * client. It connects at once, gives details for any product id it is asked about, and answers
 * every purchase flow unpaid, as a user who cancelled. Only a test's own call to buy() makes it
 * report a product bought; bought products stay owned until they are consumed.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored in this stub, where the library records that pending purchases are supported and
         * build() throws if this was never called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Purchase> owned = new ArrayList<>();
    /** The products whose purchase flows were shown, oldest first. */
    public final List<String> launchedFlows = new ArrayList<>();
    private boolean ready;

    BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Setup always succeeds on the main looper and onBillingServiceDisconnected is never called,
     * unlike the library, whose connection can fail or drop.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Every requested id gets a listing here, where the library returns listings only for products
     * set up for the app in the Play Console.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getSkuType()));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(connected(), ready ? details : null));
    }

    /**
     * skuType is ignored in this stub: in-app products and subscriptions come back together, where
     * the library returns only purchases of the given type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>(owned);
        main.post(() -> responseListener.onQueryPurchasesResponse(connected(), list));
    }

    /** The purchase flow: here no one pays, so the flow ends as cancelled by the user. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return connected();
        }
        launchedFlows.add(params.getSkuDetails().getSku());
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The user cancelled."), null));
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean removed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
        BillingResult result = !ready ? connected()
                : removed ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Not owned.");
        main.post(() -> responseListener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    /** For tests only: the store reports this product bought, as after a paid purchase flow. */
    public Purchase buy(String sku) {
        Purchase purchase = new Purchase(sku, context.getPackageName(), "GPA." + UUID.randomUUID(), UUID.randomUUID().toString(),
                System.currentTimeMillis());
        owned.add(purchase);
        List<Purchase> bought = new ArrayList<>();
        bought.add(purchase);
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), bought));
        return purchase;
    }

    private BillingResult connected() {
        return ready ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected.");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}
