/*
 * Robolectric tests for joining the dating pool. A photo comes from the camera or the album, goes
 * to the preview screen, and returns as a path. After two accepted photos the additional info form
 * sends job and description, and the images are uploaded to the in-process store. Robolectric
 * never launches started activities, so each test reads the started intent and feeds its result
 * back with receiveResult, in the order the activity asks for them.
 */
package com.dorredor.faceting.draviTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dorredor.faceting.AppTest;
import com.dorredor.faceting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import api.LoginType;
import app.melvavex.AdditionalInfoFragment;
import backend.Store;

/** Joining the dating pool: two photos through the preview, then the additional info. */
@RunWith(RobolectricTestRunner.class)
public class PoolRegistrationActivityTest {
    private static String photo(String name) throws Exception {
        // Written into the app's cache directory under the given name, so the same name replaces
        // the earlier file.
        File file = new File(AppTest.context().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        }
        // The path, which pickFromAlbum turns into a file Uri.
        return file.getPath();
    }

    /** Picks a photo from the album and accepts it in the preview. */
    private static void pickFromAlbum(PoolRegistrationActivity activity, String path) {
        // The current step fragment; the caller must be on a photo step.
        Fragment step = activity.getSupportFragmentManager().findFragmentById(R.id.pool_registration_container);
        step.getView().findViewById(R.id.add_user_photo_album).performClick();
        // The album button starts ACTION_PICK for a result, and the answer carries a file Uri for
        // the path.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        // Accepting the picked photo starts the preview screen for a result.
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview hands the photo back as imagePath.
        shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("imagePath", path));
        // The toolbar's right button moves to the next step; executePendingTransactions puts that
        // fragment in place before the caller looks it up.
        activity.findViewById(R.id.toolbar_image_right).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void theCameraWritesThroughTheFileProviderAndItsPhotoGoesToThePreview() throws Exception {
        // Signs in a user from the store; no store fields are checked in this test.
        AppTest.signIn(AppTest.backend(), AppTest.user(AppTest.backend(), "Tae", "M"));
        // A camera activity registered for IMAGE_CAPTURE gives the camera button a handler to
        // start.
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(AppTest.context().getPackageManager()).addResolveInfoForIntent(new Intent("android.media.action.IMAGE_CAPTURE"), camera);
        PoolRegistrationActivity activity = AppTest.start(PoolRegistrationActivity.class, new Intent()).get();
        activity.getSupportFragmentManager().executePendingTransactions();

        activity.getSupportFragmentManager().findFragmentById(R.id.pool_registration_container).getView().findViewById(R.id.add_user_photo_camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra("output");
        // The output extra is a content Uri from the app's FileProvider under pictures, named
        // after the file the activity keeps in imagePath.
        assertEquals("content://com.dorredor.faceting/pictures/" + new File(activity.imagePath).getName(), output.toString());
        // The photo is written to that file before the result is sent, as a camera app would write
        // it.
        try (FileOutputStream out = new FileOutputStream(activity.imagePath)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }
        // RESULT_OK without data; the activity reads the photo from its own imagePath.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The preview gets a file Uri for imagePath, not the content Uri given to the camera.
        assertEquals(Uri.fromFile(new File(activity.imagePath)), preview.getParcelableExtra("image"));
    }

    @Test
    public void photosAndAdditionalInfoAreSentAndUploaded() throws Exception {
        Store store = AppTest.backend();
        Store.User user = store.createUser(LoginType.Facebook.code, "fb-" + System.nanoTime(), "token");
        AppTest.signIn(store, user);
        PoolRegistrationActivity activity = AppTest.start(PoolRegistrationActivity.class, new Intent()).get();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The photo step's words and all three sources fit on the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View step = activity.getSupportFragmentManager().findFragmentById(R.id.pool_registration_container).getView();
        assertTrue(step.findViewById(R.id.add_user_photo_sera_talk).getWidth() > 0);
        // The last source button must end within the step's height.
        assertTrue(step.findViewById(R.id.add_user_photo_facebook).getBottom() <= step.getHeight());
        // The toolbar's next button points forward: its arrow's wide end is on the left.
        android.graphics.Bitmap next = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageButton) activity.findViewById(R.id.toolbar_image_right)).getDrawable()).getBitmap();
        // Samples at one eighth and seven eighths of the width, a quarter of the way down: e.g. on
        // a 64-pixel bitmap x 8 must be drawn and x 56 transparent.
        assertTrue(android.graphics.Color.alpha(next.getPixel(next.getWidth() / 8, next.getHeight() / 4)) > 0 && android.graphics.Color.alpha(next.getPixel(next.getWidth() * 7 / 8, next.getHeight() / 4)) == 0);

        // The first photo goes through the preview and the next step; after the second, the
        // container holds the additional info step.
        pickFromAlbum(activity, photo("profile.jpg"));
        pickFromAlbum(activity, photo("pool.jpg"));
        AdditionalInfoFragment info = (AdditionalInfoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.pool_registration_container);
        ((EditText) info.getView().findViewById(R.id.additional_info_job)).setText("Designer");
        EditText about = info.getView().findViewById(R.id.additional_info_about_text);
        // 800 characters of 'a' are kept to 700, which is the field's length limit.
        about.setText(new String(new char[800]).replace('\0', 'a'));
        assertEquals(700, about.getText().length());
        about.setText("I like hiking.");
        // The next button sends the form and finishes the activity once its uploads are done.
        info.getView().findViewById(R.id.additional_info_next).performClick();
        AppTest.waitFor(activity::isFinishing);

        assertEquals("Designer", user.job);
        assertEquals("I like hiking.", user.description);
        // The images are stored under /img/<seqId>/ as profile.jpg and DraviTia.jpg, whatever the
        // picked files were named.
        assertTrue(store.images.containsKey("/img/" + user.seqId + "/profile.jpg"));
        assertTrue(store.images.containsKey("/img/" + user.seqId + "/DraviTia.jpg"));
    }
}
