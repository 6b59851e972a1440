/*
 * Robolectric test for the search preferences screen as the dating pool opens it. It seeds a fresh
 * account's age range in the in-process store, signs in and starts the screen, then waits for the
 * form fragment in its container. The form must show the stored range, update the distance button
 * from the choice dialog, and on done save the choice to the store and finish with a result.
 */
package com.dorredor.faceting.draviTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dorredor.faceting.AppTest;
import com.dorredor.faceting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import api.LoginType;
import backend.Store;

/** The search preferences, as the dating pool opens them. */
@RunWith(RobolectricTestRunner.class)
public class PoolConfigureActivityTest {
    @Test
    public void storedPreferencesAreShownEditedAndSaved() throws Exception {
        Store store = AppTest.backend();
        Store.User user = store.createUser(LoginType.Facebook.code, "fb-" + System.nanoTime(), "token");
        user.searchPreference.put("minage", "25");
        user.searchPreference.put("maxage", "40");
        AppTest.signIn(store, user);
        PoolConfigureActivity activity = AppTest.start(PoolConfigureActivity.class, new Intent()).get();
        AppTest.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.pool_configure_container) != null);
        Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.pool_configure_container);
        // Min and max age read as "min - max", so 25 and 40 show "25 - 40".
        assertEquals("25 - 40", ((android.widget.TextView) form.getView().findViewById(R.id.pool_configure_age_range_text)).getText().toString());

        form.getView().findViewById(R.id.pool_configure_distance).performClick();
        // The distance button opens an AppCompat list dialog, which is the latest dialog
        // Robolectric recorded.
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicking row 1 picks the near-me distance, which is saved as "1".
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        assertEquals(activity.getString(R.string.distance_near_me), ((Button) form.getView().findViewById(R.id.pool_configure_distance)).getText().toString());
        form.getView().findViewById(R.id.pool_configure_done).performClick();
        AppTest.waitFor(activity::isFinishing);

        assertEquals("1", user.searchPreference.get("distance"));
        // Values the form did not touch keep their stored value after the save.
        assertEquals("25", user.searchPreference.get("minage"));
        // -1 is Activity.RESULT_OK, the code the pool screen reacts to by fetching again.
        assertEquals(-1, shadowOf(activity).getResultCode());
    }
}
