package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the details of in-app SKUs and reports the result to the listener.
 */
public final class SkuDetailsFetcher implements Runnable {

    public final List skuList;

    public final String itemType;

    public final BillingManager client;
    
    public final SkuDetailsResponseListener listener;
    
    public SkuDetailsFetcher(final List skuList, final BillingManager client, final SkuDetailsResponseListener listener) {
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
        final BillingManager client = this.client;
        final SkuDetailsResponseListener listener = this.listener;
        // Copies the caller's list so later changes to it do not affect this query.
        final ArrayList list = new ArrayList<>(skuDetailsList);
        final BillingClient billingClient = client.billingClient;
        // The client checks the SKUs and reports exactly one result to the listener.
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(list).setType(itemType).build(), listener);
    }
}
