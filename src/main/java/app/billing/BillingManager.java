/*
 * Wraps one BillingClient and sends every call through executeRequest, which runs the work at once
 * when state is 0 and otherwise connects first. Construction connects and then reloads owned
 * in-app purchases. handlePurchases keeps bought purchases and queues one consume request per new
 * token, and pendingTokens blocks repeats. The listener hears about setup, errors and each
 * refreshed list.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import app.callback.ResultCallback;
import app.callbacks.DispatchCallback;
import app.callbacks.TaskRunnable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Holds the Play Billing connection of the purchase screen: connects, reloads owned purchases,
 * starts purchase flows and consumes what was bought, so that each consumed purchase is reported
 * to the server through the listener.
 */
public final class BillingManager {
    /** The purchase screen's side. */
    public interface Listener {
        void showErrorMessage(String message);

        void saveReceipt(Purchase purchase);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onBillingSetupFinished();

        /** A bought product was consumed; its receipt goes to the server. */
        default void onConsumed(Purchase purchase) {
            // A listener that overrides only saveReceipt still gets every consumed purchase
            // through this default.
            saveReceipt(purchase);
        }
    }

    public final Activity activity;
    public final Listener purchaseListener;
    public final BillingClient billingClient;
    /**
     * queryPurchases empties this list before refilling it; handlePurchases itself only appends.
     */
    public final List<Purchase> purchases = new ArrayList<>();
    /** Tokens whose consumption was asked for and has not been answered. */
    public final HashSet<String> pendingTokens = new HashSet<>();
    /** 0 once connected, -1 before and after. */
    public int state = -1;

    public BillingManager(Activity activity, Listener listener) {
        this.activity = activity;
        this.purchaseListener = listener;
        // ResultCallback kind 0 is the purchases-updated listener, so flows started by purchase
        // report there. Pending purchases are enabled, so a purchase can arrive PENDING, and
        // handlePurchases skips it.
        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(new ResultCallback(this, 0))
                .enablePendingPurchases()
                .build();
        // Runs only after a successful connection: the listener first learns that setup finished,
        // then owned purchases are reloaded.
        executeRequest(() -> {
            purchaseListener.onBillingSetupFinished();
            queryPurchases();
        });
    }

    public BillingClient getClient() {
        return billingClient;
    }

    public int getState() {
        return state;
    }

    /** Runs the request now when connected, otherwise once the connection is made. */
    public void executeRequest(Runnable request) {
        // When connected, the request runs synchronously on the caller's thread.
        if (state == 0) {
            request.run();
            return;
        }
        // Each request made while state is not 0 starts its own connection attempt and runs from
        // that attempt's callback.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    state = 0;
                    request.run();
                } else {
                    // On a failed setup the request is dropped, not retried, and state stays -1.
                    purchaseListener.showErrorMessage(result.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Resetting to -1 makes the next request reconnect before it runs.
                state = -1;
            }
        });
    }

    public void queryPurchases() {
        // Only in-app products are queried; a non-OK result leaves purchases as it was.
        executeRequest(() -> billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, list) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                purchases.clear();
                handlePurchases(result, list);
            }
        }));
    }

    public void purchase(SkuDetails skuDetails) {
        executeRequest(() -> billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()));
    }

    /** Bought purchases are kept and consumed; pending ones wait for the next update. */
    public void handlePurchases(BillingResult result, List<Purchase> list) {
        for (Purchase purchase : list) {
            // Pending or unspecified purchases are neither kept nor consumed.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            purchases.add(purchase);
            // Set.add returns false for a token already present, so a purchase reported by both a
            // query and an update is consumed once.
            if (pendingTokens.add(purchase.getPurchaseToken())) {
                executeRequest(new TaskRunnable(purchase.getPurchaseToken(), this, new DispatchCallback(this, purchase, 0), 1));
            }
        }
        // The listener gets the whole accumulated list, not just this call's purchases, even when
        // list is empty.
        purchaseListener.onPurchasesUpdated(purchases);
    }
}
