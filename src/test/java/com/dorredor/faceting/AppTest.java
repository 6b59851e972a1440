/*
 * Helpers shared by the app's Robolectric tests. They build accounts and likes directly in the
 * backend's Store, write the session that sign-in would leave into the app's preferences, and pump
 * the main looper while the backend answers on other threads. They fit together in order: make
 * users in the Store, store a session with signIn, start an activity, then wait or inspect what it
 * started. contrast, backgroundColor and assertPictured check how drawn views look.
 */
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
        // System.nanoTime gives each account a different external id, so several users can be made
        // in one store.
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
        // A match needs a like in each direction, hence two entries.
        store.nices.add(new Store.Nice(first.seqId, second.seqId));
        store.nices.add(new Store.Nice(second.seqId, first.seqId));
    }

    /** Stores the session that sign-in leaves behind for this user. */
    public static void signIn(Store store, Store.User user) {
        String[] tokens = store.issueTokens(user);
        // tokens[0] is kept as the access token and tokens[1] as the refresh token. commit writes
        // synchronously, so the values are in place before this returns.
        preferences().edit().putBoolean("IsFirstLaunching", false).putString("AccessToken", tokens[0])
                .putString("RefreshToken", tokens[1]).putString("LoginType", user.channelType)
                .putInt("UserSeqId", user.seqId).commit();
    }

    /** Runs the main looper until the condition holds; the backend answers on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds, each advancing the looper clock 100 ms and sleeping 25 ms of real
        // time. That is about 40 s of looper time and 10 s of waiting before the timeout.
        for (int i = 0; i < 400; i++) {
            // idleFor runs the tasks that fall due within the advanced time, so callbacks posted
            // from backend threads reach the main thread.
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
        // peek leaves the intent queued, unlike getNextStartedActivity, so repeated calls see the
        // same intent.
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** The contrast ratio of two colours (WCAG); a translucent first colour is laid over white. */
    public static double contrast(int first, int second) {
        int alpha = android.graphics.Color.alpha(first);
        // Each channel is blended over white with integer maths as (c·a + 255·(255−a))/255. Black
        // at alpha 128 gives (0 + 255·127)/255 = 127, and alpha 255 leaves the channel unchanged.
        int over = android.graphics.Color.rgb((android.graphics.Color.red(first) * alpha + 255 * (255 - alpha)) / 255,
                (android.graphics.Color.green(first) * alpha + 255 * (255 - alpha)) / 255, (android.graphics.Color.blue(first) * alpha + 255 * (255 - alpha)) / 255);
        double a = android.graphics.Color.luminance(over) + 0.05;
        double b = android.graphics.Color.luminance(second) + 0.05;
        // Dividing the lighter by the darker makes argument order irrelevant. White against black
        // gives (1 + 0.05)/(0 + 0.05) = 21, and equal colours give 1.
        return Math.max(a, b) / Math.min(a, b);
    }

    /** The colour that the view's background fills it with. */
    public static int backgroundColor(android.view.View view) {
        android.graphics.drawable.Drawable background = view.getBackground();
        // Any background that is not a MaterialShapeDrawable must be a ColorDrawable, else the
        // cast throws.
        return background instanceof com.google.android.material.shape.MaterialShapeDrawable
                ? ((com.google.android.material.shape.MaterialShapeDrawable) background).getFillColor().getDefaultColor()
                : ((android.graphics.drawable.ColorDrawable) background).getColor();
    }

    /** The view holds a picture with room to show it. */
    public static void assertPictured(android.view.View view) {
        org.junit.Assert.assertNotNull(((android.widget.ImageView) view).getDrawable());
        // measure(0, 0) passes UNSPECIFIED specs, so the view takes the size its content asks for.
        view.measure(0, 0);
        org.junit.Assert.assertTrue(view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0);
    }
}
