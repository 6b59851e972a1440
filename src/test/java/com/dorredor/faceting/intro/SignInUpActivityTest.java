/*
 * Drives the sign-in hub through e-mail, password reset, Facebook, Apple and new-account sign-up
 * against the test backend. The helpers open the hub, flush fragment transactions so the fragment
 * swapped into the container can be read, fill and submit the e-mail form, and read the latest
 * dialog's message. A successful path must start the pool screen and leave the session in
 * preferences. The test then checks that the stored ids match the account the server holds.
 */
package com.dorredor.faceting.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.webkit.ConsoleMessage;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dorredor.faceting.AppTest;
import com.dorredor.faceting.R;
import com.dorredor.faceting.draviTia.DraviTiaActivity;
import com.facebook.AccessToken;
import com.facebook.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import app.ui.screen.UserDetailFragment;

import java.util.Date;

import app.signin.AppleSignInDialog;
import backend.Store;

import java.nio.charset.StandardCharsets;

/** Sign-in and sign-up, from the sign-in screen that the splash opens. */
@RunWith(RobolectricTestRunner.class)
public class SignInUpActivityTest {
    private SignInUpActivity open() {
        return AppTest.start(SignInUpActivity.class, new Intent()).get();
    }

    /**
     * A fragment swapped in by a click is not in the container until pending transactions run, so
     * they are executed first.
     */
    private Fragment shown(SignInUpActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.sign_in_sign_up_container);
    }

    /**
     * Opens the e-mail form from the hub, fills both fields and submits. An empty string leaves a
     * field blank for the validation check.
     */
    private void emailLogin(SignInUpActivity activity, String email, String password) {
        activity.findViewById(R.id.sign_in_email_login).performClick();
        Fragment login = shown(activity);
        ((EditText) login.getView().findViewById(R.id.email_login_email)).setText(email);
        ((EditText) login.getView().findViewById(R.id.email_login_pw)).setText(password);
        login.getView().findViewById(R.id.email_login_login).performClick();
    }

    /**
     * Returns null when there is no dialog, or when the latest one has no standard message view. A
     * waitFor on it then keeps polling instead of failing.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static int textColor(android.view.View row) {
        return ((TextView) ((android.view.ViewGroup) row).getChildAt(0)).getCurrentTextColor();
    }

    @Test
    public void emailSignInStoresTheSessionAndOpensThePool() throws Exception {
        Store store = AppTest.backend();
        SignInUpActivity activity = open();
        // The hub's Language action and sign-in rows read clearly.
        TextView language = activity.findViewById(R.id.toolbar_text_left);
        // Each text and background pair must reach a contrast ratio of at least 4.5, the common
        // minimum for normal-size text.
        assertTrue(AppTest.contrast(AppTest.backgroundColor((android.view.View) language.getParent()), language.getCurrentTextColor()) >= 4.5);
        assertTrue(AppTest.contrast(AppTest.backgroundColor(activity.findViewById(R.id.sign_in_facebook_login)), textColor(activity.findViewById(R.id.sign_in_facebook_login))) >= 4.5);
        assertTrue(AppTest.contrast(AppTest.backgroundColor(activity.findViewById(R.id.sign_in_apple_login)), textColor(activity.findViewById(R.id.sign_in_apple_login))) >= 4.5);

        emailLogin(activity, "jun@mail.example", "secret2");
        AppTest.waitFor(() -> AppTest.started(activity) != null);

        assertEquals(DraviTiaActivity.class.getName(), AppTest.started(activity).getComponent().getClassName());
        // The saved sequence id must equal the one the server holds for this account, found by
        // login-type code and e-mail.
        assertEquals(store.findAccount("0000000101", "jun@mail.example").seqId, AppTest.preferences().getInt("UserSeqId", 0));
        assertTrue(AppTest.preferences().getString("AccessToken", null) != null);
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndEmptyFieldsSendNothing() throws Exception {
        AppTest.backend();
        SignInUpActivity activity = open();

        emailLogin(activity, "jun@mail.example", "");
        // An empty password is rejected on the device with the empty-input message.
        assertEquals(activity.getString(R.string.error_empty_input), dialogMessage());

        emailLogin(activity, "jun@mail.example", "wrong");
        // The server's refusal is shown as the status code, a dash and its message. Polling covers
        // a request that finishes later.
        AppTest.waitFor(() -> "400 - invalid id or password".equals(dialogMessage()));
        assertNull(AppTest.started(activity));
    }

    @Test
    public void passwordResetAsksTheServerAndShowsAnUnknownAddress() throws Exception {
        Store store = AppTest.backend();
        SignInUpActivity activity = open();
        activity.findViewById(R.id.sign_in_email_login).performClick();
        shown(activity).getView().findViewById(R.id.email_login_pw_reset).performClick();

        Fragment reset = shown(activity);
        // An address with a plus sign reaches the server as it was typed.
        store.createUser("0000000101", "jun+reset@mail.example", "secret3");
        ((EditText) reset.getView().findViewById(R.id.password_reset_input)).setText("jun+reset@mail.example");
        reset.getView().findViewById(R.id.password_reset_button).performClick();
        // Success is awaited as the point where no dialog fragment remains. The last dialog being
        // closed shows that no error was raised.
        AppTest.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof androidx.fragment.app.DialogFragment));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) reset.getView().findViewById(R.id.password_reset_input)).setText("nobody@mail.example");
        reset.getView().findViewById(R.id.password_reset_button).performClick();

        // For an address the server does not know, the message begins with the 404 status.
        AppTest.waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("404"));
    }

    @Test
    public void facebookSignInSendsTheAccountToTheServerAndOpensThePool() throws Exception {
        Store store = AppTest.backend();
        String id = "fb-" + System.nanoTime();
        // Setting the current access token and profile lets the Facebook row find a logged-in
        // user. The token is valid for an hour, and the time-based id is the account's key on the
        // server.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", id, new Date(System.currentTimeMillis() + 3600000)));
        Profile.setCurrentProfile(new Profile(id, "Hana", "hana@mail.example", null));
        SignInUpActivity activity = open();

        activity.findViewById(R.id.sign_in_facebook_login).performClick();
        AppTest.waitFor(() -> AppTest.started(activity) != null);

        assertEquals(DraviTiaActivity.class.getName(), AppTest.started(activity).getComponent().getClassName());
        assertEquals(store.findAccount("0000000102", id).seqId, AppTest.preferences().getInt("UserSeqId", 0));
        assertEquals("0000000102", AppTest.preferences().getString("LoginType", null));
    }

    @Test
    public void newEmailAccountSignsUpWithDetailsAndSearchPreferences() throws Exception {
        Store store = AppTest.backend();
        // Location permissions are granted so the details form can read the last known position
        // set below.
        shadowOf((Application) AppTest.context()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");

        // A plus sign in the address reaches the server as it was typed.
        String email = "new+" + System.nanoTime() + "@mail.example";
        SignInUpActivity activity = open();
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(37.5);
        here.setLongitude(127.0);
        here.setTime(System.currentTimeMillis());
        // The network provider is enabled and given a last fix at 37.5, 127.0. The location button
        // is expected to put these values on the account.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        emailLogin(activity, email, "pw-1");
        // An address with no account leads to the details form instead of the pool; it is awaited
        // because the server answers later.
        AppTest.waitFor(() -> shown(activity) instanceof UserDetailFragment);
        UserDetailFragment details = (UserDetailFragment) shown(activity);
        ((EditText) details.getView().findViewById(R.id.user_detail_name)).setText("Yuna");
        details.getView().findViewById(R.id.user_detail_set_birth).performClick();
        java.util.Calendar seventeen = java.util.Calendar.getInstance();
        seventeen.add(java.util.Calendar.YEAR, -17);
        // Today minus 17 years gives a birthday that makes the user 17, and the next step rejects
        // that with the too-young message.
        details.getDatePickerDialog().updateDate(seventeen.get(java.util.Calendar.YEAR), seventeen.get(java.util.Calendar.MONTH), seventeen.get(java.util.Calendar.DAY_OF_MONTH));
        details.getDatePickerDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running queued main-thread work applies the chosen date before the next click reads it.
        shadowOf(Looper.getMainLooper()).idle();
        details.getView().findViewById(R.id.user_detail_location).performClick();
        // Location is taken only in this first attempt, so the final checks show it is kept across
        // the rejected step.
        details.getView().findViewById(R.id.user_detail_next).performClick();
        assertEquals(activity.getString(R.string.error_too_young), dialogMessage());

        details.getView().findViewById(R.id.user_detail_set_birth).performClick();
        // The month index is zero-based, so 4 is the fifth month and the server receives
        // "19960510".
        details.getDatePickerDialog().updateDate(1996, 4, 10);
        details.getDatePickerDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        details.getView().findViewById(R.id.user_detail_next).performClick();

        Fragment preferences = shown(activity);
        // The preferences show their defaults, and every control fits on the screen.
        assertTrue(((TextView) preferences.getView().findViewById(R.id.pool_configure_distance)).getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View done = preferences.getView().findViewById(R.id.pool_configure_done);
        // The done button must have a height and must end inside the fragment's view, so it is not
        // pushed off the screen.
        assertTrue(done.getHeight() > 0 && done.getBottom() <= preferences.getView().getHeight());
        preferences.getView().findViewById(R.id.pool_configure_match_rate).performClick();
        ListView rates = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 1 of the match-rate list is saved on the server as "matchrate" with the value "1".
        rates.performItemClick(rates.getChildAt(1), 1, rates.getItemIdAtPosition(1));
        preferences.getView().findViewById(R.id.pool_configure_done).performClick();
        AppTest.waitFor(() -> AppTest.started(activity) != null);

        assertEquals(DraviTiaActivity.class.getName(), AppTest.started(activity).getComponent().getClassName());
        // The new account is found under the e-mail exactly as typed, plus sign included.
        Store.User user = store.findAccount("0000000101", email);
        assertEquals("Yuna", user.username);
        assertEquals(37.5, user.latitude, 0.0);
        assertEquals(127.0, user.longitude, 0.0);
        assertEquals("19960510", user.birthday);
        assertEquals("0000000101", AppTest.preferences().getString("LoginType", null));
        assertEquals("1", user.searchPreference.get("matchrate"));
        assertEquals(user.seqId, AppTest.preferences().getInt("UserSeqId", 0));
    }

    @Test
    public void appleSignInReadsTheRedirectPageAndSendsTheTokensSubject() throws Exception {
        Store store = AppTest.backend();
        String subject = "apple-" + System.nanoTime();
        // The subject is wrapped as JSON and encoded in URL-safe Base64 without padding or line
        // breaks. It becomes the middle of three dot-separated parts, which is where the subject
        // is read from.
        String payload = Base64.encodeToString(("{\"sub\":\"" + subject + "\"}").getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String idToken = "eyJhbGciOiJub25lIn0." + payload + ".c2ln";
        SignInUpActivity activity = open();

        activity.findViewById(R.id.sign_in_apple_login).performClick();
        AppleSignInDialog dialog = (AppleSignInDialog) ShadowDialog.getLatestDialog();
        // The page-finished event for the redirect address is delivered by hand. The page's reply
        // is then fed in as a console log line carrying the code and token as JSON.
        dialog.new AuthWebViewClient().onPageFinished(dialog.webView, "https://www.signin-server.example:11512/api/social/apple");
        shadowOf(dialog.webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("{\"code\":\"auth-code\",\"token\":\"" + idToken + "\"}", "", 1, ConsoleMessage.MessageLevel.LOG));
        AppTest.waitFor(() -> AppTest.started(activity) != null);

        assertEquals(DraviTiaActivity.class.getName(), AppTest.started(activity).getComponent().getClassName());
        // The account is keyed by the token's subject under its own login-type code.
        assertEquals(store.findAccount("0000000107", subject).seqId, AppTest.preferences().getInt("UserSeqId", 0));
        assertEquals("0000000107", AppTest.preferences().getString("LoginType", null));
    }
}
