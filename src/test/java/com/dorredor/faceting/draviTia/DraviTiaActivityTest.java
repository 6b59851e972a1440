package com.dorredor.faceting.draviTia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorredor.faceting.AppTest;
import com.dorredor.faceting.R;
import com.dorredor.faceting.intro.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.melvavex.DraviTiaFragment;
import backend.Store;

/** The dating-pool home screen as the splash opens it. */
@RunWith(RobolectricTestRunner.class)
public class DraviTiaActivityTest {
    private DraviTiaActivity openFromSplash(Store store, Store.User user) throws Exception {
        AppTest.signIn(store, user);
        SplashActivity splash = AppTest.start(SplashActivity.class, new Intent()).get();
        AppTest.waitFor(() -> AppTest.started(splash) != null);
        return AppTest.start(DraviTiaActivity.class, AppTest.started(splash)).get();
    }

    @Test
    public void showsTheCardDeckOfTheUsersPool() throws Exception {
        Store store = AppTest.backend();
        Store.User mina = store.findAccount("0000000101", "mina@mail.example");

        DraviTiaActivity activity = openFromSplash(store, mina);
        AppTest.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DraviTiaFragment));

        Fragment deck = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DraviTiaFragment).findFirst().get();
        AppTest.waitFor(() -> deck.getView() != null && ((TextView) deck.getView().findViewById(R.id.dating_pool_name)).getText().length() > 0);
        assertEquals("Jun", ((TextView) deck.getView().findViewById(R.id.dating_pool_name)).getText().toString());
    }
}
