package app.callbacks;

import android.content.Intent;

import app.billing.BillingManager;
import purchases.BillingConnection;
import purchases.BillingResponse;
import purchases.BillingResponses;
import purchases.ConsumeRequest;
import purchases.ConsumeTask;
import purchases.TimeoutNotifier;
import tasks.Callback;

/** Runnable shared by two call sites; the kind given to the constructor selects which task runs. */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Kind 0 hands the intent to the fragment. Every other kind consumes the purchase token.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            default:
                final String token = (String) this.first;
                final BillingManager billingManager = (BillingManager) this.second;
                final DispatchCallback consumeListener = (DispatchCallback) this.third;
                final ConsumeRequest consumeRequest = new ConsumeRequest();
                consumeRequest.purchaseToken = token;
                final BillingConnection billingClient = billingManager.billingClient;
                BillingResponse result;
                // A client that is not ready reports DISCONNECTED through the same listener, so
                // the caller still gets one callback.
                if (!billingClient.isReady()) {
                    result = BillingResponses.DISCONNECTED;
                }
                else {
                    // A non-null handle means the consume call was queued and will report back itself
                    if (billingClient.submit(new ConsumeTask(billingClient, consumeRequest, consumeListener, 0), 30000L, new TimeoutNotifier(consumeListener, consumeRequest, 1), billingClient.getHandler()) != null) {
                        return;
                    }
                    // A null handle means the call was never queued, so the client's failure
                    // result is reported here instead.
                    result = billingClient.failedResult();
                }
                consumeListener.onPurchaseConsumed(result, consumeRequest.purchaseToken);
                break;
            case 0:
                final DraviTiaFragment draviTiaFragment = (DraviTiaFragment) this.first;
                final Intent intent = (Intent) this.second;
                final Callback callback = (Callback) this.third;
                // The finally block completes the callback even if handleIntent throws, so
                // anything waiting on it is not left pending.
                try {
                    draviTiaFragment.handleIntent(intent);
                }
                finally {
                    callback.complete(null);
                }
                break;
        }
    }

    public TaskRunnable(final Object first, final Object second, final Object third, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
