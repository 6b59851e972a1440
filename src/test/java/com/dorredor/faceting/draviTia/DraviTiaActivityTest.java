package com.dorredor.faceting.draviTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorredor.faceting.AppTest;
import com.dorredor.faceting.R;
import com.dorredor.faceting.chatting.ChattingActivity;
import com.dorredor.faceting.intro.SplashActivity;
import com.dorredor.faceting.user.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import api.ContentType;
import api.LoginType;
import app.melvavex.DraviTiaFragment;
import backend.Store;

/** The dating-pool home screen as the splash opens it after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class DraviTiaActivityTest {
    private Store store;

    private Store.User newUser(String name, String gender) throws Exception {
        store = AppTest.backend();
        Store.User user = store.createUser(LoginType.Facebook.code, "fb-" + System.nanoTime(), "token");
        user.username = name;
        user.gender = gender;
        user.birthday = "19950101";
        user.searchPreference.put("gender", "M".equals(gender) ? "F" : "M");
        user.qaNum = 6;
        user.complete = true;
        return user;
    }

    private DraviTiaActivity openFromSplash(Store.User user) throws Exception {
        AppTest.signIn(store, user);
        SplashActivity splash = AppTest.start(SplashActivity.class, new Intent()).get();
        AppTest.waitFor(() -> AppTest.started(splash) != null);
        return AppTest.start(DraviTiaActivity.class, AppTest.started(splash)).get();
    }

    private static DraviTiaFragment deck(DraviTiaActivity activity) throws Exception {
        AppTest.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DraviTiaFragment && f.getView() != null));
        return (DraviTiaFragment) activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DraviTiaFragment).findFirst().get();
    }

    private static String shownName(DraviTiaFragment deck) {
        return ((TextView) deck.getView().findViewById(R.id.dating_pool_name)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void showsTheCardDeckOfTheUsersPool() throws Exception {
        store = AppTest.backend();
        DraviTiaActivity activity = openFromSplash(store.findAccount("0000000101", "mina@mail.example"));

        assertEquals("Jun", shownName(deck(activity)));
    }

    @Test
    public void aNiceBackIsAMatchAndTheNextProfileIsShown() throws Exception {
        Store.User me = newUser("Tae", "M");
        Store.User mina = store.findAccount("0000000101", "mina@mail.example");
        store.nices.add(new Store.Nice(mina.seqId, me.seqId));
        DraviTiaActivity activity = openFromSplash(me);
        DraviTiaFragment deck = deck(activity);
        assertEquals("Mina", shownName(deck));

        deck.getView().findViewById(R.id.dating_pool_nice).performClick();
        AppTest.waitFor(() -> store.findNice(me.seqId, mina.seqId) != null && !"Mina".equals(shownName(deck)));
        AppTest.waitFor(() -> activity.getString(R.string.like_matched_msg, "Mina").equals(dialogMessage()));

        assertEquals("Sora", shownName(deck));
    }

    @Test
    public void photoOpensTheProfileAndTheBubbleOpensTheAssistantsRoom() throws Exception {
        Store.User me = newUser("Tae", "M");
        DraviTiaActivity activity = openFromSplash(me);
        DraviTiaFragment deck = deck(activity);

        deck.getView().findViewById(R.id.dating_pool_profile_image).performClick();
        Intent profile = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(store.findAccount("0000000101", "mina@mail.example").seqId, profile.getIntExtra("userSeqId", 0));

        deck.getView().findViewById(R.id.dating_pool_sera_view).performClick();
        Intent sera = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), sera.getComponent().getClassName());
        assertEquals(ContentType.Sera, sera.getSerializableExtra("roomType"));
    }

    @Test
    public void anEmptyPoolShowsTheEmptyViewWhoseButtonOpensTheSearchPreferences() throws Exception {
        Store.User me = newUser("Tae", "M");
        me.searchPreference.put("minage", "80");
        DraviTiaActivity activity = openFromSplash(me);
        AppTest.waitFor(() -> activity.findViewById(R.id.dating_pool_empty_view).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.dating_pool_empty_reconfigure).performClick();

        assertEquals(PoolConfigureActivity.class.getName(), org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
