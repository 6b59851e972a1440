package app.billing;

import android.text.TextUtils;

import f2.b_2;
import f2.e_2;
import f2.h_2;
import f2.i_2;
import f2.r_2;
import f2.t_2;
import f2.x_2;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.transport.TaskHandler;

/**
 * Queries the details of in-app SKUs and reports the result to the listener.
 */
public final class SkuDetailsFetcher implements Runnable {

    public final List skuList;

    public final String itemType;

    public final TransportBackend client;
    
    public final h_2 listener;
    
    public SkuDetailsFetcher(final List skuList, final TransportBackend client, final h_2 listener) {
        this.skuList = skuList;
        // Always "inapp", so the empty-item-type branch in run() is not taken for objects built by
        // this constructor.
        this.itemType = "inapp";
        this.client = client;
        this.listener = listener;
    }

    @Override
    public final void run() {
        final List skuDetailsList = this.skuList;
        final String itemType = this.itemType;
        final TransportBackend client = this.client;
        final h_2 listener = this.listener;
        Intrinsics.checkNotNullParameter(skuDetailsList, "$skuList");
        Intrinsics.checkNotNullParameter(itemType, "$itemType");
        Intrinsics.checkNotNullParameter(client, "this$0");
        Intrinsics.checkNotNullParameter(listener, "$listener");
        // Copies the caller's list so later changes to it do not affect this query.
        final ArrayList list = new ArrayList<>(skuDetailsList);
        final b_2 billingClient = client.billingClient;
        final TaskHandler taskHandler1 = new TaskHandler(listener, 6);
        e_2 result;
        if (!billingClient.h()) {
            result = r_2.i;
        }
        else if (!TextUtils.isEmpty(itemType)) {
            final ArrayList<t_2> list4 = new ArrayList<>();
            for (String sku : (ArrayList<String>) list) {
                // TextUtils.isEmpty treats null as empty. A null or empty SKU throws out of run()
                // before any result is reported.
                if (TextUtils.isEmpty(sku)) {
                    throw new IllegalArgumentException("SKU must be set.");
                }
                list4.add(new t_2(sku));
            }
            // On a non-null return, run() ends without calling taskHandler1.c. Otherwise the value
            // from k() is reported below.
            if (billingClient.m(new x_2(billingClient, itemType, list4, taskHandler1), 30000L, new i_2(taskHandler1, 0), billingClient.i()) != null) {
                return;
            }
            result = billingClient.k();
        }
        else {
            n6.i_2.f("BillingClient", "Please fix the input params. SKU type can't be empty.");
            result = r_2.d;
        }
        // Every path that does not return early reports exactly one result here.
        taskHandler1.c(result, null);
    }
}
