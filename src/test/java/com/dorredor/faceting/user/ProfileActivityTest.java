/*
 * Robolectric tests for the profile screen, shown either as the signed-in user's own profile or as
 * another user's. Each test seeds the signed-in user with a job, description, location and one
 * tag, opens the profile by userSeqId and waits until matchUserInfo is loaded. Edits happen in
 * edit mode, entered with the right toolbar image, and are saved with the right text button.
 * Results from the photo, location and tag screens are fed back with receiveResult. Outcomes are
 * read from the backend store's user object and from the message of the latest dialog.
 */
package com.dorredor.faceting.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorredor.faceting.AppTest;
import com.dorredor.faceting.R;
import com.dorredor.faceting.chatting.ChattingActivity;
import com.dorredor.faceting.draviTia.PoolRegistrationActivity;
import com.dorredor.faceting.draviTia.PreviewActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.Store;

/** The own profile (edit, save, photo, location) and another user's profile (like, chat). */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private Store store;
    private Store.User me;

    @Before
    public void signIn() throws Exception {
        store = AppTest.backend();
        me = AppTest.signedIn(store);
        // These values give the later checks a known starting point, such as the job that must
        // survive a refused save.
        me.job = "Chef";
        me.description = "Hello";
        me.location = "Busan";
        me.tags.add("music");
    }

    private ProfileActivity open(Store.User user) throws Exception {
        ProfileActivity activity = AppTest.start(ProfileActivity.class, new Intent().putExtra("userSeqId", user.seqId)).get();
        // The views are filled only after the user info arrives, so every test waits for it.
        AppTest.waitFor(() -> activity.matchUserInfo != null);
        return activity;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Yields null when no dialog is showing or it has no standard message view, so a wait can
        // poll until the expected text appears.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void theOwnProfileIsShownEditedAndSaved() throws Exception {
        ProfileActivity activity = open(me);
        assertEquals("Tae", ((EditText) activity.findViewById(R.id.profile_detail_name)).getText().toString());
        LinearLayout tags = activity.findViewById(R.id.profile_my_tag_view);
        assertEquals("#music", ((TextView) tags.getChildAt(0)).getText().toString());
        // The like and chat button stays hidden on the own profile.
        assertEquals(View.GONE, activity.findViewById(R.id.profile_special).getVisibility());
        // Before editing, only the edit button offers to edit; the chips lie below their label.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_image_text_right).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.profile_withdrawal).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.profile_photo_edit).getVisibility());
        assertTrue(tags.getTop() >= activity.findViewById(R.id.profile_my_tag_label).getBottom());

        activity.findViewById(R.id.toolbar_image_right).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_withdrawal).getVisibility());
        AppTest.assertPictured(activity.findViewById(R.id.profile_photo_edit));
        ((EditText) activity.findViewById(R.id.profile_detail_job)).setText("Baker");
        ((TextView) activity.findViewById(R.id.profile_detail_birth)).setText("20200101");
        activity.findViewById(R.id.toolbar_image_text_right).performClick();
        assertEquals(activity.getString(R.string.error_too_young), dialogMessage());
        assertEquals("Chef", me.job);

        ((TextView) activity.findViewById(R.id.profile_detail_birth)).setText("19940505");
        activity.findViewById(R.id.toolbar_image_text_right).performClick();
        // The save completes asynchronously; the stored values are compared only after the done
        // message shows.
        AppTest.waitFor(() -> activity.getString(R.string.profile_edit_done).equals(dialogMessage()));
        assertEquals("Baker", me.job);
        assertEquals("19940505", me.birthday);
        assertFalse(activity.editMode);
        // After a successful save the activity leaves edit mode and sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The personal-tag room's result reloads the profile with the new tags.
        me.tags.add("travel");
        activity.findViewById(R.id.toolbar_image_right).performClick();
        activity.findViewById(R.id.profile_my_tag_reselect).performClick();
        // Reselecting tags starts the chat screen for a result. Returning OK makes the profile
        // reload and show both tags.
        Intent tagRoom = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChattingActivity.class.getName(), tagRoom.getComponent().getClassName());
        shadowOf(activity).receiveResult(tagRoom, Activity.RESULT_OK, new Intent());
        AppTest.waitFor(() -> tags.getChildCount() == 2);
    }

    @Test
    public void aNewPhotoIsUploadedBeforeTheProfileIsSaved() throws Exception {
        ProfileActivity activity = open(me);
        activity.findViewById(R.id.toolbar_image_right).performClick();
        activity.findViewById(R.id.profile_photo_edit).performClick();
        // Photo editing starts the pool registration screen for a result, and its intent is reused
        // to run that screen for real.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;

        PoolRegistrationActivity registration = AppTest.start(PoolRegistrationActivity.class, edit).get();
        registration.getSupportFragmentManager().findFragmentById(R.id.pool_registration_container)
                .getView().findViewById(R.id.add_user_photo_album).performClick();
        Intent pick = shadowOf(registration).getNextStartedActivityForResult().intent;
        File photo = new File(AppTest.context().getCacheDir(), "new-profile.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The file holds six fixed bytes, and the stored image's length is checked against
            // that size later.
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 7, 7, (byte) 0xff, (byte) 0xd9});
        }
        shadowOf(registration).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent preview = shadowOf(registration).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview hands back the chosen path, after which the registration screen finishes
        // with a result that carries the photo.
        shadowOf(registration).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("imagePath", photo.getPath()));
        assertTrue(registration.isFinishing());

        // Handing the registration result to the profile only stages the photo. The upload under
        // the user's profile.jpg path happens when the profile is saved.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, shadowOf(registration).getResultIntent());
        activity.findViewById(R.id.toolbar_image_text_right).performClick();
        AppTest.waitFor(() -> activity.getString(R.string.profile_edit_done).equals(dialogMessage()));
        assertEquals(6, store.images.get("/img/" + me.seqId + "/profile.jpg").length);
        assertTrue(me.url.endsWith("/profile.jpg"));
    }

    @Test
    public void aPlacePickedOnTheMapIsSavedWholeWithItsCoordinates() throws Exception {
        ProfileActivity activity = open(me);
        activity.findViewById(R.id.toolbar_image_right).performClick();
        activity.findViewById(R.id.profile_detail_location).performClick();
        Intent pickLocation = shadowOf(activity).getNextStartedActivityForResult().intent;

        LocationActivity location = AppTest.start(LocationActivity.class, pickLocation).get();
        // A Place with a name, an address and coordinates stands for the user's pick; the screen
        // shows its name, not its address.
        location.autocompleteFragment.pick(Place.builder().setName("Haeundae Beach Road")
                .setAddress("Haeundae-gu, Busan").setLatLng(new LatLng(35.1587, 129.1604)).build());
        assertEquals("Haeundae Beach Road", ((TextView) location.findViewById(R.id.location_selected)).getText().toString());
        location.findViewById(R.id.location_done).performClick();

        // The location screen's own result code and intent are passed back, and the save to the
        // store is awaited. Both the place name and its latitude must be stored.
        shadowOf(activity).receiveResult(pickLocation, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        AppTest.waitFor(() -> "Haeundae Beach Road".equals(me.location));
        assertEquals(35.1587, me.latitude, 1e-6);
        assertEquals("Haeundae Beach Road", ((TextView) activity.findViewById(R.id.profile_detail_location)).getText().toString());
    }

    @Test
    public void anotherUsersProfileIsLikedAndAMatchOpensTheChat() throws Exception {
        Store.User mina = AppTest.user(store, "Mina", "F");
        store.nices.add(new Store.Nice(mina.seqId, me.seqId));
        ProfileActivity activity = open(mina);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_more_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_image_text_right).getVisibility());
        // The special button's icon is identified by its drawable resource id, which is expected
        // to differ once the users are matched.
        assertEquals(2131230812, shadowOf(((android.widget.ImageButton) activity.findViewById(R.id.profile_special)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.profile_special).performClick();
        // The other user already liked the signed-in user, so this like creates a match at once
        // and shows the matched dialog.
        AppTest.waitFor(() -> activity.getString(R.string.like_matched_msg, "Mina").equals(dialogMessage()));
        assertTrue(store.matched(me.seqId, mina.seqId));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTest.waitFor(() -> AppTest.started(activity) != null);
        Intent chat = AppTest.started(activity);
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(store.roomBetween(me.seqId, mina.seqId).id, chat.getStringExtra("roomId"));

        // Matched profiles show the chat icon and open the chat directly.
        ProfileActivity again = open(mina);
        assertEquals(2131230990, shadowOf(((android.widget.ImageButton) again.findViewById(R.id.profile_special)).getDrawable()).getCreatedFromResId());
        again.findViewById(R.id.profile_special).performClick();
        AppTest.waitFor(() -> AppTest.started(again) != null && AppTest.started(again).getComponent().getClassName().equals(ChattingActivity.class.getName()));
    }
}
