/*
 * Runs one of two deferred jobs on whichever thread executes it. Kind 0 hands an intent to an
 * EnhancedIntentService and then completes a TaskCompletionSource. Any other kind starts an
 * asynchronous consume of a purchase token, and its result comes back later through a
 * DispatchCallback's onPurchaseConsumed, not within run.
 */
package app.callbacks;

import android.content.Intent;

import app.billing.BillingManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.EnhancedIntentService;

/** Runnable shared by two call sites; the kind given to the constructor selects which task runs. */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    @Override
    public final void run() {
        switch (this.kind) {
            default:
                final String token = (String) this.first;
                final BillingManager billingManager = (BillingManager) this.second;
                final DispatchCallback consumeListener = (DispatchCallback) this.third;
                final ConsumeParams consumeRequest = ConsumeParams.newBuilder().setPurchaseToken(token).build();
                final BillingClient billingClient = billingManager.billingClient;
                // consumeAsync returns at once; the method reference adapts onPurchaseConsumed to
                // the billing client's consume listener.
                billingClient.consumeAsync(consumeRequest, consumeListener::onPurchaseConsumed);
                break;
            case 0:
                final EnhancedIntentService draviTiaFragment = (EnhancedIntentService) this.first;
                final Intent intent = (Intent) this.second;
                final TaskCompletionSource callback = (TaskCompletionSource) this.third;
                try {
                    draviTiaFragment.handleIntent(intent);
                }
                finally {
                    // The completion source gets its result even when handleIntent throws, so
                    // callers waiting on the task are released while the exception still
                    // propagates.
                    callback.setResult(null);
                }
                break;
        }
    }

    /**
     * kind is the last argument, and it decides how the three objects are cast in run.
     */
    public TaskRunnable(final Object first, final Object second, final Object third, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
