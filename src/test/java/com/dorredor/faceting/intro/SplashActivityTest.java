/*
 * Exercises app start-up against the test backend. It covers the application registering a push
 * token for a stored session, and the splash choosing its next screen from saved state. Each case
 * prepares the backend and preferences, starts the splash, and waits for the intent it starts.
 */
package com.dorredor.faceting.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.dorredor.faceting.AppTest;
import com.dorredor.faceting.draviTia.DraviTiaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.LoginType;
import backend.Store;

/** The app's start: the application, then the splash routing to its next screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void applicationStartRegistersThePushTokenOfASignedInUser() throws Exception {
        Store store = AppTest.backend();
        Store.User user = store.createUser(LoginType.Facebook.code, "fb-" + System.nanoTime(), "token");
        // The application has asked for the token; its answer is handled once the main thread runs.
        AppTest.signIn(store, user);

        AppTest.waitFor(() -> AppTest.preferences().getString("ApplicationPushToken", null) != null);

        // The server's push info must hold the same token and device identifier that were saved on
        // the device.
        assertEquals(AppTest.preferences().getString("ApplicationPushToken", null), user.pushInfo.get("pushkey"));
        assertEquals(AppTest.preferences().getString("ApplicationIdentifier", null), user.pushInfo.get("deviceid"));
    }

    @Test
    public void firstLaunchAsksForPermissions() {
        // With nothing saved, the splash sends a first launch to the permission screen.
        SplashActivity splash = AppTest.start(SplashActivity.class, new Intent()).get();

        assertEquals(PermissionActivity.class.getName(), AppTest.started(splash).getComponent().getClassName());
    }

    @Test
    public void storedSessionIsRefreshedAndOpensTheDatingPool() throws Exception {
        Store store = AppTest.backend();
        Store.User user = store.createUser(LoginType.Facebook.code, "fb-" + System.nanoTime(), "token");
        user.username = "Hana";
        AppTest.signIn(store, user);
        // The refresh token saved at sign-in is kept so the test can show the splash replaced it.
        String oldRefresh = AppTest.preferences().getString("RefreshToken", null);

        SplashActivity splash = AppTest.start(SplashActivity.class, new Intent()).get();
        AppTest.waitFor(() -> AppTest.started(splash) != null);

        Intent next = AppTest.started(splash);
        assertEquals(DraviTiaActivity.class.getName(), next.getComponent().getClassName());
        // The pool screen is opened with the user's info attached under "userInfo".
        assertNotNull(next.getSerializableExtra("userInfo"));
        // A changed refresh token proves the splash ran a refresh rather than reusing the stored
        // session.
        assertEquals(false, oldRefresh.equals(AppTest.preferences().getString("RefreshToken", null)));
    }

    @Test
    public void refusedRefreshClearsTheSessionAndGoesToSignIn() throws Exception {
        Store store = AppTest.backend();
        Store.User user = store.createUser(LoginType.Facebook.code, "fb-" + System.nanoTime(), "token");
        AppTest.signIn(store, user);
        // Overwriting the refresh token with one the server refuses makes the refresh fail.
        AppTest.preferences().edit().putString("RefreshToken", "revoked").commit();

        SplashActivity splash = AppTest.start(SplashActivity.class, new Intent()).get();
        AppTest.waitFor(() -> AppTest.started(splash) != null);

        assertEquals(SignInUpActivity.class.getName(), AppTest.started(splash).getComponent().getClassName());
        // A refused refresh must remove the stored refresh token as well as send the user to
        // sign-in.
        assertEquals(null, AppTest.preferences().getString("RefreshToken", null));
    }

    @Test
    public void emailAccountIsToldItsLoginIsDeprecated() throws Exception {
        Store store = AppTest.backend();
        // A signed-in account made with the e-mail login type is routed to the deprecated-login
        // notice instead of the pool.
        Store.User user = store.createUser(LoginType.Email.code, "mail-" + System.nanoTime() + "@mail.example", "pw");
        AppTest.signIn(store, user);

        SplashActivity splash = AppTest.start(SplashActivity.class, new Intent()).get();
        AppTest.waitFor(() -> AppTest.started(splash) != null);

        assertEquals(DeprecatedLoginActivity.class.getName(), AppTest.started(splash).getComponent().getClassName());
    }
}
