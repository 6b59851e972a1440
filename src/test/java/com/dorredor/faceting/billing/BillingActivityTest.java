/*
 * Tests the billing screen against the backend Store and the BillingClient held by the activity's
 * billing manager. A user is signed in before each test. The rows helper selects a tab and lays
 * out its list until three rows are bound, and title reads a row's text. The first test checks
 * toolbar and tab styling, then taps a row in each tab and waits for that product's purchase flow
 * to launch. The second test buys a product directly and waits for its payment entry and for a
 * dialog naming the order id.
 */
package com.dorredor.faceting.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.dorredor.faceting.AppTest;
import com.dorredor.faceting.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** The billing screen as the drawer opens it: product tabs, purchases and receipts. */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {
    /**
     * Backend shared by both tests; the second test turns its receipt confirmation on and then off
     * again.
     */
    private Store store;
    private Store.User me;

    @Before
    public void signIn() throws Exception {
        store = AppTest.backend();
        me = AppTest.signedIn(store);
    }

    /** The visible rows' titles of a tab's list, once it holds three. */
    private static RecyclerView rows(BillingActivity activity, int tab, int list) throws Exception {
        ((TabLayout) activity.findViewById(R.id.billing_tab)).getTabAt(tab).select();
        RecyclerView view = activity.findViewById(list);
        // Measure and layout are repeated inside the wait because rows are bound only during
        // layout, and products may still be arriving.
        AppTest.waitFor(() -> {
            view.measure(0, 0);
            view.layout(0, 0, 1080, 1920);
            return view.getChildCount() == 3;
        });
        return view;
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_billing_title)).getText().toString();
    }

    @Test
    public void eachTabListsItsProductsAndEachRowStartsAPurchase() throws Exception {
        BillingActivity activity = AppTest.start(BillingActivity.class, new Intent()).get();
        // This local store is the BillingClient, which records launched flows; this.store further
        // down is the backend.
        BillingClient store = activity.getBillingManager().getClient();
        // The toolbar's unused button draws no box, and the tab titles stand out from their bar.
        android.widget.ImageButton unused = activity.findViewById(R.id.toolbar_image_right);
        assertTrue(unused.getDrawable() == null && ((android.graphics.drawable.LayerDrawable) unused.getBackground()).getNumberOfLayers() == 0);
        TabLayout tabs = activity.findViewById(R.id.billing_tab);
        // 4.5 is the WCAG AA minimum contrast ratio for normal-size text.
        assertTrue(AppTest.contrast(AppTest.backgroundColor(tabs), ((TextView) tabs.getTabAt(1).getCustomView()).getCurrentTextColor()) >= 4.5);
        // A tab takes its products on its first visit, so all three answers are awaited first.
        AppTest.waitFor(() -> !activity.niceSkuDetails.isEmpty() && !activity.matchSkuDetails.isEmpty() && !activity.draviTiaSkuDetails.isEmpty());
        RecyclerView pool = rows(activity, 0, R.id.billing_dating_pool_list);
        assertEquals("ticket_3_1", title(pool, 0));
        // No loading dialog may still be showing once the products are listed; having no dialog at
        // all also passes.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading == null || !loading.isShowing());
        // Rows map to products in order: row 0 was titled ticket_3_1, and row 1 launches
        // ticket_3_5.
        pool.getChildAt(1).performClick();
        AppTest.waitFor(() -> store.launchedFlows.contains("ticket_3_5"));

        RecyclerView match = rows(activity, 1, R.id.billing_match_list);
        assertEquals("ticket_2_10", title(match, 2));
        match.getChildAt(0).performClick();
        AppTest.waitFor(() -> store.launchedFlows.contains("ticket_2_1"));

        RecyclerView nice = rows(activity, 2, R.id.billing_nice_list);
        assertEquals("ticket_1_5", title(nice, 1));
        nice.getChildAt(2).performClick();
        AppTest.waitFor(() -> store.launchedFlows.contains("ticket_1_10"));
        // Launching flows alone must record no payment for this user, since payment entries begin
        // with the user's seqId and a space.
        assertTrue(this.store.payments.stream().noneMatch(payment -> payment.startsWith(me.seqId + " ")));
    }

    @Test
    public void aBoughtProductIsConsumedAndItsReceiptPaid() throws Exception {
        BillingActivity activity = AppTest.start(BillingActivity.class, new Intent()).get();
        // Visiting the first tab loads its products before the purchase is made.
        rows(activity, 0, R.id.billing_dating_pool_list);
        store.storeConfirmsReceipts = true;
        // The finally block turns receipt confirmation off even when one of the waits fails.
        try {
            String orderId = activity.getBillingManager().getClient().buy("ticket_3_10").getOrderId();
            // A payment entry is the seqId, 310 and the order id, separated by single spaces.
            AppTest.waitFor(() -> store.payments.contains(me.seqId + " 310 " + orderId));
            AppTest.waitFor(() -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
                return message != null && message.getText().toString().contains(orderId);
            });
            // Consuming the purchase leaves no purchase token pending in the billing manager.
            assertTrue(activity.getBillingManager().pendingTokens.isEmpty());
        } finally {
            store.storeConfirmsReceipts = false;
        }
    }
}
