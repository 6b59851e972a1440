/*
 * Tests for the menu opened from a matched user's profile. Before each test, the fixture builds a
 * fresh backend with a signed-in user matched to one other user. Each test opens that user's
 * profile, taps its toolbar button and starts the menu with the exact intent the profile launched.
 * Clicks go through a helper that flushes fragment transactions so that the page holding the
 * clicked view is attached. Results are read straight from the backend store: the newest report
 * line, or whether the match still exists.
 */
package com.dorredor.faceting.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorredor.faceting.AppTest;
import com.dorredor.faceting.R;
import com.dorredor.faceting.user.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/** The profile menu of a matched user: reports with a chosen or written reason, and deleting the match. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    /**
     * The store is rebuilt for every test by matched(), so reports and matches never carry over
     * from one test to the next.
     */
    private Store store;
    private Store.User me;
    private Store.User mina;

    @Before
    public void matched() throws Exception {
        store = AppTest.backend();
        me = AppTest.signedIn(store);
        mina = AppTest.user(store, "Mina", "F");
        AppTest.match(store, me, mina);
    }

    /** The menu as the profile's toolbar button opens it. */
    private MenuActivity openFromProfile() throws Exception {
        // The test waits for matchUserInfo because the toolbar button is clicked only after the
        // profile has loaded the other user. The menu is then started from the intent the profile
        // itself launched.
        ProfileActivity profile = AppTest.start(ProfileActivity.class, new Intent().putExtra("userSeqId", mina.seqId)).get();
        AppTest.waitFor(() -> profile.matchUserInfo != null);
        profile.findViewById(R.id.toolbar_image_right).performClick();
        return AppTest.start(MenuActivity.class, AppTest.started(profile)).get();
    }

    private static void click(MenuActivity menu, int id) {
        // Flushing before the click attaches any page that an earlier click committed. Flushing
        // after it lets the next lookup find the page this click opened.
        menu.getSupportFragmentManager().executePendingTransactions();
        menu.findViewById(id).performClick();
        menu.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void aUserIsReportedWithAChosenOrAWrittenReason() throws Exception {
        MenuActivity menu = openFromProfile();
        org.junit.Assert.assertNull(menu.getSupportActionBar());
        click(menu, R.id.menu_profile_user_report);
        click(menu, R.id.menu_report_chooser_second);
        AppTest.waitFor(menu::isFinishing);
        // Reports are appended, so the last entry is the one this flow produced; the second
        // chooser item is recorded as type 2.
        assertEquals(me.seqId + " reported " + mina.seqId + " type 2", store.reports.get(store.reports.size() - 1));

        // A new menu is opened because the first one finished after reporting.
        MenuActivity again = openFromProfile();
        click(again, R.id.menu_profile_user_report);
        click(again, R.id.menu_report_chooser_third);
        click(again, R.id.menu_report_etc_trigger);
        // The first tap on the trigger only reveals the text input, so the menu must still be open
        // at this point.
        assertFalse(again.isFinishing());
        ((EditText) again.findViewById(R.id.menu_report_etc_input)).setText("Rude messages");
        // The second tap sends the third report type together with the written reason, which is
        // appended after a colon.
        click(again, R.id.menu_report_etc_trigger);
        AppTest.waitFor(again::isFinishing);
        assertEquals(me.seqId + " reported " + mina.seqId + " type 3: Rude messages", store.reports.get(store.reports.size() - 1));
    }

    @Test
    public void theMatchIsDeletedAfterConfirming() throws Exception {
        // A name containing a percent sign must appear unchanged, followed by a question mark, in
        // the confirmation message.
        mina.username = "Mina 100%";
        MenuActivity menu = openFromProfile();
        click(menu, R.id.menu_profile_del_from_matching);
        assertTrue(((TextView) menu.findViewById(R.id.menu_del_match_message)).getText().toString().contains("Mina 100%?"));
        click(menu, R.id.menu_del_match_trigger);
        AppTest.waitFor(menu::isFinishing);
        assertFalse(store.matched(me.seqId, mina.seqId));
    }
}
