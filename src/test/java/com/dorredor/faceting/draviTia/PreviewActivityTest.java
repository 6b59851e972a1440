/*
 * Checks that the photo preview runs a face check on the image passed in its "image" extra, and
 * that it reports the result through its speech text and the visibility of its confirm control.
 * picture draws a JPEG for the check to read, and preview opens the activity on it and waits for a
 * verdict. The Facebook case reaches the same activity through the registration screen's photo
 * button. Native graphics mode makes the drawn oval real pixels in the saved file.
 */
package com.dorredor.faceting.draviTia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dorredor.faceting.AppTest;
import com.dorredor.faceting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The photo preview's face check, on the picture that the registration hands in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {
    /**
     * Draws a 200 by 240 bitmap in the background colour, with a 100 by 140 oval from (50,40) to
     * (150,180) in the face colour. Passing one colour twice therefore gives a picture with no
     * shape in it.
     */
    private static Uri picture(String name, int background, int face) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(face);
        canvas.drawOval(50, 40, 150, 180, paint);
        // The file goes in the app's cache directory under the given name, so reusing a name
        // overwrites the earlier picture.
        File file = new File(AppTest.context().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    private static PreviewActivity preview(Uri image) throws Exception {
        PreviewActivity activity = AppTest.start(PreviewActivity.class, new Intent().putExtra("image", image)).get();
        // The speech view turning visible is the sign that the check has ended. Reading the text
        // earlier could find neither message.
        AppTest.waitFor(() -> activity.findViewById(R.id.preview_sera_talk).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void aFaceIsFoundInAPortraitAndNotInAnEmptyPicture() throws Exception {
        PreviewActivity portrait = preview(picture("portrait.jpg", Color.rgb(40, 60, 120), Color.rgb(224, 172, 140)));
        org.junit.Assert.assertNull(portrait.getSupportActionBar());
        assertEquals(portrait.getString(R.string.preview_sera_say), ((TextView) portrait.findViewById(R.id.preview_sera_talk)).getText().toString());
        assertEquals(View.VISIBLE, portrait.findViewById(R.id.preview_decided).getVisibility());

        // Background and face share one colour here, so the JPEG is a flat field. The check must
        // end without a face and hide the confirm control.
        PreviewActivity empty = preview(picture("sky.jpg", Color.rgb(40, 60, 120), Color.rgb(40, 60, 120)));
        assertEquals(empty.getString(R.string.preview_sera_error), ((TextView) empty.findViewById(R.id.preview_sera_talk)).getText().toString());
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.preview_decided).getVisibility());
    }

    @Test
    public void theFacebookPictureIsCheckedAndOneThatCantBeLoadedEndsWithNoFace() throws Exception {
        // The time-based id keeps this Facebook account from colliding with ids made by other
        // runs.
        String id = "fb-" + System.nanoTime();
        byte[] portrait = java.nio.file.Files.readAllBytes(new File(picture("me.jpg", Color.rgb(40, 60, 120), Color.rgb(224, 172, 140)).getPath()).toPath());
        com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken("fb-token", id, new java.util.Date(System.currentTimeMillis() + 3600000)));
        com.facebook.Profile.setCurrentProfile(new com.facebook.Profile(id, "Hana", null, portrait));
        PoolRegistrationActivity registration = AppTest.start(PoolRegistrationActivity.class, new Intent()).get();
        // Running the pending transaction puts the registration fragment and its photo button in
        // place before the click.
        registration.getSupportFragmentManager().executePendingTransactions();

        registration.getSupportFragmentManager().findFragmentById(R.id.pool_registration_container).getView().findViewById(R.id.add_user_photo_facebook).performClick();
        AppTest.waitFor(() -> AppTest.started(registration) != null);
        Intent facebook = AppTest.started(registration);
        // The Facebook button hands the preview a remote Graph picture address, not a local file.
        assertEquals("graph.facebook.com", ((Uri) facebook.getParcelableExtra("image")).getHost());
        PreviewActivity shown = AppTest.start(PreviewActivity.class, facebook).get();
        AppTest.waitFor(() -> ((TextView) shown.findViewById(R.id.preview_sera_talk)).getText().length() > 0);
        assertEquals(shown.getString(R.string.preview_sera_say), ((TextView) shown.findViewById(R.id.preview_sera_talk)).getText().toString());

        // A Graph address with no picture can't be loaded, and that failure must end in the same
        // no-face message as an empty picture.
        PreviewActivity missing = preview(Uri.parse("http://graph.facebook.com/nobody/picture"));
        assertEquals(missing.getString(R.string.preview_sera_error), ((TextView) missing.findViewById(R.id.preview_sera_talk)).getText().toString());
    }
}
