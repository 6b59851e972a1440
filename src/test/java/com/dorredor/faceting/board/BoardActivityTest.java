/*
 * Signs a new user in, opens the board screen and waits until its adapter holds three notices. It
 * then lays the list out at 480 by 800 so that its rows exist. It checks the first row's title and
 * notice marker and the second row's FAQ marker. It then clicks the first row, runs the pending
 * fragment transaction, and reads the detail title and the HTML loaded into the detail WebView.
 */
package com.dorredor.faceting.board;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorredor.faceting.AppTest;
import com.dorredor.faceting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.LoginType;
import backend.Store;

/** The notice board, as the drawer opens it. */
@RunWith(RobolectricTestRunner.class)
public class BoardActivityTest {
    @Test
    public void noticesAreListedNewestFirstAndOpenInTheDetail() throws Exception {
        Store store = AppTest.backend();
        // nanoTime makes the account id unique, so repeated runs never find an existing account.
        AppTest.signIn(store, store.createUser(LoginType.Facebook.code, "fb-" + System.nanoTime(), "token"));
        BoardActivity activity = AppTest.start(BoardActivity.class, new Intent()).get();
        RecyclerView list = activity.findViewById(R.id.board_list);
        AppTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Exact measure specs followed by layout bind the visible rows; before that, getChildAt
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View first = list.getChildAt(0);
        assertEquals("Service update", ((TextView) first.findViewById(R.id.item_board_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_board_noti).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.item_board_faq).getVisibility());
        first.performClick();
        // Running pending transactions makes the detail fragment's views findable right after the
        // click.
        activity.getSupportFragmentManager().executePendingTransactions();

        assertEquals("Service update", ((TextView) activity.findViewById(R.id.board_detail_title)).getText().toString());
        // The WebView shadow's last loaded data holds the raw HTML passed to the view.
        assertEquals("<p>Chat photos are now supported.</p>", shadowOf((WebView) activity.findViewById(R.id.board_detail_content)).getLastLoadData().data);
    }
}
