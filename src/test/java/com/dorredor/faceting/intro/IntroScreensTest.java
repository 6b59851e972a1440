/*
 * Walks the screens shown before sign-in: the permission request, the intro pages, the agreement
 * pages, the e-mail login notice and the language picker. Each test starts one activity, drives it
 * with clicks, and then checks the intent it started, the stored preferences or the text shown.
 * The language test also signs a user in against the test backend, so the choice can be seen
 * reaching the server. It then reopens other screens to confirm that they follow the new locale.
 */
package com.dorredor.faceting.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dorredor.faceting.AppTest;
import com.dorredor.faceting.R;
import com.dorredor.faceting.draviTia.DraviTiaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

import api.LoginType;
import backend.Store;

/** The screens before sign-in: permissions, intro, terms, the e-mail login notice and language. */
@RunWith(RobolectricTestRunner.class)
public class IntroScreensTest {
    /**
     * These are the four runtime permissions the permission screen asks for. The tests either
     * grant them all or answer with one refused.
     */
    private static final String[] PERMISSIONS = {"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Test
    public void grantedPermissionsOpenTheIntroAndEndTheFirstLaunch() {
        // With every permission granted beforehand, the confirm click is expected to go straight
        // on to the intro.
        shadowOf((Application) AppTest.context()).grantPermissions(PERMISSIONS);
        PermissionActivity activity = AppTest.start(PermissionActivity.class, new Intent()).get();

        activity.findViewById(R.id.permission_confirm).performClick();

        assertEquals(IntroActivity.class.getName(), AppTest.started(activity).getComponent().getClassName());
        // The default of true would make this fail if the flag were never written, so it proves
        // the first-launch flag was set to false.
        assertFalse(AppTest.preferences().getBoolean("IsFirstLaunching", true));
    }

    @Test
    public void deniedPermissionsCloseTheAppWithoutTheIntro() {
        PermissionActivity activity = AppTest.start(PermissionActivity.class, new Intent()).get();

        activity.findViewById(R.id.permission_confirm).performClick();
        // Without granted permissions, the click starts the platform's permission request instead
        // of moving on.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // The results use the platform codes, 0 for granted and -1 for denied. Only fine location
        // is refused here, and that one refusal must finish the activity without opening anything.
        activity.onRequestPermissionsResult(activity.requestCode, PERMISSIONS, new int[]{0, -1, 0, 0});

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void introPagesEndInSignInAfterTheLastPage() throws Exception {
        IntroActivity activity = AppTest.start(IntroActivity.class, new Intent()).get();
        android.widget.Button top = activity.findViewById(R.id.intro_top_button);
        android.widget.Button bottom = activity.findViewById(R.id.intro_bot_button);
        String forward = bottom.getText().toString();

        // The bottom button always moves forward and reads so; from page 2 on, the top button leaves.
        for (int page = 0; page < 3; page++) {
            assertEquals(forward, bottom.getText().toString());
            String leave = top.getText().toString();
            bottom.performClick();
            if (page > 0) {
                assertEquals(leave, top.getText().toString());
            }
        }

        // Three forward clicks from the first page land on the fourth and last page. There the top
        // button is hidden and the description is the fourth text.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.intro_top_button).getVisibility());
        assertEquals(activity.getString(R.string.intro_fourth), ((android.widget.TextView) activity.findViewById(R.id.intro_desc)).getText().toString());
        // The sign-in screen is awaited because it need not have started by the time the last
        // click returns.
        AppTest.waitFor(() -> AppTest.started(activity) != null);
        assertEquals(SignInUpActivity.class.getName(), AppTest.started(activity).getComponent().getClassName());
    }

    @Test
    public void introSkipGoesToSignIn() {
        IntroActivity activity = AppTest.start(IntroActivity.class, new Intent()).get();

        // The right-hand toolbar text acts as the skip action.
        activity.findViewById(R.id.toolbar_text_right).performClick();

        assertEquals(SignInUpActivity.class.getName(), AppTest.started(activity).getComponent().getClassName());
    }

    @Test
    public void termsShowTheAgreementsOfTheChosenLanguage() throws Exception {
        // The stored language key decides which agreement pages load. With "ko", both pages use
        // the kr-suffixed assets.
        AppTest.preferences().edit().putString("Locale.Helper.Selected.Language", "ko").commit();
        TermsActivity activity = AppTest.start(TermsActivity.class, new Intent()).get();

        String privacy = shadowOf((WebView) activity.findViewById(R.id.terms_privacy_content)).getLastLoadedUrl();
        String service = shadowOf((WebView) activity.findViewById(R.id.terms_use_content)).getLastLoadedUrl();

        assertEquals("file:///android_asset/agreement-info-kr.html", privacy);
        assertEquals("file:///android_asset/agreement-service-kr.html", service);
        try (InputStream in = activity.getAssets().open("agreement-service-kr.html")) {
            // Opening the asset and reading a byte proves the file exists, which a loaded WebView
            // address alone does not show.
            assertTrue(in.read() > 0);
        }
    }

    @Test
    public void emailLoginNoticeOffersNewLoginOrLater() {
        DeprecatedLoginActivity activity = AppTest.start(DeprecatedLoginActivity.class, new Intent()).get();
        CharSequence notice = ((android.widget.TextView) activity.findViewById(R.id.deprecated_message)).getText();
        android.text.style.URLSpan[] links = ((android.text.Spanned) notice).getSpans(0, notice.length(), android.text.style.URLSpan.class);
        // Exactly one link must remain in the notice, and it must point at the activity's help
        // address.
        assertEquals(1, links.length);
        assertEquals(activity.helpUrl, links[0].getURL());
        // A notice that opens with its link keeps it.
        assertTrue(app.signin.LinkMatchFilter.INSTANCE.acceptMatch("(help) is here", 0, 6));

        activity.findViewById(R.id.deprecated_change_login).performClick();
        assertEquals(SignInUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Each click starts its own activity, so the next started intent is read again after the
        // second click.
        activity.findViewById(R.id.deprecated_see_later).performClick();
        assertEquals(DraviTiaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenLanguageIsStoredAndSentWhenSignedIn() throws Exception {
        Store store = AppTest.backend();
        Store.User user = store.createUser(LoginType.Facebook.code, "fb-" + System.nanoTime(), "token");
        // Signing in a backend user gives the language choice an account to be sent to.
        AppTest.signIn(store, user);
        IntroActivity activity = AppTest.start(IntroActivity.class, new Intent()).get();

        activity.findViewById(R.id.toolbar_text_left).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Row 1 of the list sets the stored key and the running locale to "ko". The server then
        // records the user's language as "KR".
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

        assertEquals("ko", AppTest.preferences().getString("Locale.Helper.Selected.Language", null));
        assertEquals("ko", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The server update happens after the click returns, so its value is polled.
        AppTest.waitFor(() -> "KR".equals(user.language));
        // The screens opened after the choice read in the chosen language.
        assertEquals("Facebook으로 계속하기", facebookRow(AppTest.start(SignInUpActivity.class, new Intent()).get()));
        assertEquals("채팅", tabTitle(AppTest.start(com.dorredor.faceting.myList.MyListActivity.class, new Intent()).get(), R.id.my_list_tab));

        IntroActivity again = AppTest.start(IntroActivity.class, new Intent()).get();
        again.findViewById(R.id.toolbar_text_left).performClick();
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 2 switches to the language the server stores as "ID", and screens opened afterwards
        // follow it.
        languages.performItemClick(languages.getChildAt(2), 2, languages.getItemIdAtPosition(2));
        AppTest.waitFor(() -> "ID".equals(user.language));
        assertEquals("Lanjutkan dengan Facebook", facebookRow(AppTest.start(SignInUpActivity.class, new Intent()).get()));
        assertEquals("Kolam kencan", tabTitle(AppTest.start(com.dorredor.faceting.billing.BillingActivity.class, new Intent()).get(), R.id.billing_tab));

        // A failed language call whose error has no message still tells of the failure.
        new app.callback.ResultCallback(again, 4).accept(new java.io.IOException());
        assertEquals(again.getString(R.string.error), ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Reads the label of the first tab of the given TabLayout.
     */
    private static String tabTitle(android.app.Activity activity, int tabs) {
        return ((com.google.android.material.tabs.TabLayout) activity.findViewById(tabs)).getTabAt(0).getText().toString();
    }

    /**
     * The Facebook row holds its label as its first child, so this returns the text the user sees.
     */
    private static String facebookRow(SignInUpActivity hub) {
        return ((android.widget.TextView) ((android.view.ViewGroup) hub.findViewById(R.id.sign_in_facebook_login)).getChildAt(0)).getText().toString();
    }
}
