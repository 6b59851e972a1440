/*
 * Walks the app screen by screen in one Robolectric test. Each launch intent is loaded as an
 * activity class, set up, dumped as text and drawn to a PNG. next() then polls for the intent that
 * activity fires, which gives the screen after it. print() and save() both read the activity
 * window's decor view. When a session is asked for, it is stored before the first activity is
 * built.
 */
package com.dorredor.faceting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorredor.faceting.intro.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import api.LoginType;
import backend.BackendServer;
import backend.Store;

/**
 * Starts the app (the README's start command): the backend stand-in, then AtLastApplication and
 * the launcher activity under Robolectric, following the screens that the app opens in turn. Each
 * screen's activity and visible texts are printed and a PNG of it is saved under target/screens/.
 * With -Dapp.signedIn=true a signed-in Facebook account's session is stored first.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class AppRun {
    @Test
    public void run() throws Exception {
        BackendServer.log = true;
        Store store = BackendServer.start().store;
        // Boolean.getBoolean reads a JVM system property, so only the value true turns this on; a
        // missing property leaves no session stored.
        if (Boolean.getBoolean("app.signedIn")) {
            Store.User user = store.createUser(LoginType.Facebook.code, "fb-example", "token");
            user.username = "Hana";
            user.gender = "F";
            user.birthday = "19970305";
            user.qaNum = 6;
            AppTest.signIn(store, user);
            System.out.println("Stored session of " + user.username + " (user " + user.seqId + ")");
        }
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent intent = new Intent(AppTest.context(), SplashActivity.class);
        // At most six screens are visited, and the loop ends early once next() returns null.
        for (int screen = 1; intent != null && screen <= 6; screen++) {
            // The class named by the intent's component is loaded by name and must be an
            // AppCompatActivity, else asSubclass throws ClassCastException.
            Class<? extends AppCompatActivity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(AppCompatActivity.class);
            AppCompatActivity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("== " + type.getSimpleName());
            print(activity.getWindow().getDecorView(), "  ");
            // The latest dialog may belong to an earlier screen, so it is printed only while it is
            // still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  dialog: " + dialog.getClass().getSimpleName());
                print(dialog.getWindow().getDecorView(), "    ");
            }
            // Files are numbered in visit order, so the first screen becomes 1-SplashActivity.png.
            save(activity.getWindow().getDecorView(), new File(screens, screen + "-" + type.getSimpleName() + ".png"));
            intent = next(activity);
        }
    }

    /** The screen that the activity opens, waiting a few seconds for the backend's answers. */
    private static Intent next(AppCompatActivity activity) throws InterruptedException {
        // The list lets the lambda hand the found intent back, since a lambda cannot assign a
        // local.
        List<Intent> started = new ArrayList<>();
        try {
            AppTest.waitFor(() -> {
                // getNextStartedActivity removes each intent it returns, so intents for classes
                // outside the app's package are dropped and polling goes on.
                Intent intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().startsWith("com.dorredor.faceting")) {
                    started.add(intent);
                }
                return !started.isEmpty();
            });
        } catch (AssertionError e) {
            System.out.println("  (no further screen)");
            return null;
        }
        return started.get(0);
    }

    private static void print(View view, String indent) {
        // isShown is false when this view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // A view not yet laid out reports a size of zero, and the bitmap then falls back to 480 by
        // 800.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
