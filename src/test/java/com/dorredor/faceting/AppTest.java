package com.dorredor.faceting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;

/** Shared steps of the app's tests: the backend stand-in, stored sessions and waiting for answers. */
public final class AppTest {
    private AppTest() {
    }

    public static Store backend() throws Exception {
        return BackendServer.start().store;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences preferences() {
        return context().getSharedPreferences("AtLast", Context.MODE_PRIVATE);
    }

    /** A Facebook account with a name, a gender and a birthday. */
    public static Store.User user(Store store, String name, String gender) {
        Store.User user = store.createUser(api.LoginType.Facebook.code, "fb-" + System.nanoTime(), "token");
        user.username = name;
        user.gender = gender;
        user.birthday = "19950101";
        return user;
    }

    /** Tae, signed in. */
    public static Store.User signedIn(Store store) {
        Store.User me = user(store, "Tae", "M");
        signIn(store, me);
        return me;
    }

    /** Both users liked each other. */
    public static void match(Store store, Store.User first, Store.User second) {
        store.nices.add(new Store.Nice(first.seqId, second.seqId));
        store.nices.add(new Store.Nice(second.seqId, first.seqId));
    }

    /** Stores the session that sign-in leaves behind for this user. */
    public static void signIn(Store store, Store.User user) {
        String[] tokens = store.issueTokens(user);
        preferences().edit().putBoolean("IsFirstLaunching", false).putString("AccessToken", tokens[0])
                .putString("RefreshToken", tokens[1]).putString("LoginType", user.channelType)
                .putInt("UserSeqId", user.seqId).commit();
    }

    /** Runs the main looper until the condition holds; the backend answers on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    public static <T extends AppCompatActivity> ActivityController<T> start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The activity that this one started last, or null. */
    public static Intent started(AppCompatActivity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }
}
