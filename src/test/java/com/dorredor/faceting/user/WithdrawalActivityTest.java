/*
 * Robolectric test for withdrawing an e-mail account. It creates a fresh e-mail user, signs them
 * in and stores a chat room in Realm. It then reaches the withdrawal screen from the own profile
 * in edit mode. A wrong password must bring up a server error dialog and leave the account in
 * place. The right password must finish the screen, mark the user as withdrawn, clear the stored
 * access token and empty the local chat rooms.
 */
package com.dorredor.faceting.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorredor.faceting.AppTest;
import com.dorredor.faceting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import api.LoginType;
import app.mylist.chat.ChatRoom;
import backend.Store;
import io.realm.Realm;

/** Withdrawing an e-mail account from the own profile: the password is checked by the server. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalActivityTest {
    /**
     * Fills in the password on the confirm page currently in the container and submits it. It
     * expects that page to be attached already.
     */
    private static void confirm(WithdrawalActivity activity, String password) {
        android.view.View page = activity.getSupportFragmentManager().findFragmentById(R.id.withdrawal_container).getView();
        ((EditText) page.findViewById(R.id.withdrawal_confirm_password)).setText(password);
        page.findViewById(R.id.withdrawal_confirm).performClick();
    }

    @Test
    public void anEmailAccountIsWithdrawnWithItsPasswordAndLocalDataCleared() throws Exception {
        Store store = AppTest.backend();
        // nanoTime keeps the e-mail address unique each time an account is created.
        Store.User me = store.createUser(LoginType.Email.code, "leaving" + System.nanoTime() + "@mail.example", "secret-pw");
        me.username = "Tae";
        me.birthday = "19950101";
        AppTest.signIn(store, me);
        ChatRoom room = new ChatRoom();
        room.roomId = "room-gone";
        // A room saved before withdrawal shows that the local database is actually cleared, not
        // simply left empty.
        Realm.getDefaultInstance().executeTransaction(r -> r.copyToRealmOrUpdate(room));

        ProfileActivity profile = AppTest.start(ProfileActivity.class, new Intent().putExtra("userSeqId", me.seqId)).get();
        AppTest.waitFor(() -> profile.matchUserInfo != null);
        profile.findViewById(R.id.toolbar_image_right).performClick();
        profile.findViewById(R.id.profile_withdrawal).performClick();
        WithdrawalActivity activity = AppTest.start(WithdrawalActivity.class, AppTest.started(profile)).get();
        assertNull(activity.getSupportActionBar());

        activity.getSupportFragmentManager().findFragmentById(R.id.withdrawal_container).getView()
                .findViewById(R.id.withdrawal_start).performClick();
        // The start button commits the confirm page, and executing the pending transactions
        // attaches it before confirm looks it up.
        activity.getSupportFragmentManager().executePendingTransactions();
        confirm(activity, "wrong-pw");
        AppTest.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
            // A wrong password is expected to bring up a message starting with "400 - ", and the
            // account must stay active.
            return message != null && message.getText().toString().startsWith("400 - ");
        });
        assertFalse(me.withdrawn);

        confirm(activity, "secret-pw");
        AppTest.waitFor(activity::isFinishing);
        assertTrue(me.withdrawn);
        assertNull(AppTest.preferences().getString("AccessToken", null));
        assertEquals(0, Realm.getDefaultInstance().where(ChatRoom.class).findAll().size());
    }
}
