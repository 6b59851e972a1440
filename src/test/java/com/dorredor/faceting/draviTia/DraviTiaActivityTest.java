/*
 * Robolectric tests for the dating-pool home screen, each seeding users in the in-process backend
 * store and opening the screen the way the splash opens it after sign-in. openFromSplash signs the
 * user in, waits until the splash starts this screen for that user, and builds the activity with a
 * fragment lifecycle callback that records every deck fragment whose view is created. deck then
 * waits for the last recorded deck, and the tests drive it by clicks, touches and drawer items
 * while reading the results back from the store. The store, decksShown and decksExpected are
 * shared by these helpers and the tests, so newUser or AppTest.backend must run before
 * openFromSplash. Dialog helpers find alerts by their message text and press their buttons, and a
 * teardown drains pending card animations.
 */
package com.dorredor.faceting.draviTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorredor.faceting.AppTest;
import com.dorredor.faceting.R;
import com.dorredor.faceting.chatting.ChattingActivity;
import com.dorredor.faceting.intro.SplashActivity;
import com.dorredor.faceting.user.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import api.ContentType;
import api.LoginType;
import app.melvavex.DraviTiaFragment;
import backend.Store;

/** The dating-pool home screen as the splash opens it after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class DraviTiaActivityTest {
    /**
     * Store the current test seeds and signs into; newUser replaces it on every call, and some
     * tests assign it directly before openFromSplash uses it.
     */
    private Store store;
    /**
     * Every deck fragment whose view was created, in creation order; openFromSplash clears it, its
     * lifecycle callback fills it, and deck and the empty-pool test read its last entry.
     */
    private final java.util.List<DraviTiaFragment> decksShown = new java.util.ArrayList<>();
    /**
     * How many deck views must exist before the last one is the one to keep: 2 when the splash
     * handed on a pool extra (that deck first, then the fetched one), otherwise 1.
     */
    private int decksExpected;

    /** The deck's card animations run out before the next test, which they would otherwise reach. */
    @org.junit.After
    public void finishAnimations() {
        // Moves the main looper's clock forward five seconds, running every task scheduled in that
        // window, including pending animation frames and delayed posts.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
    }

    private Store.User newUser(String name, String gender) throws Exception {
        // Each call takes AppTest.backend() afresh into the shared field, so a second newUser in
        // one test also resets which store the later lookups use.
        store = AppTest.backend();
        // The nanoTime suffix gives every created account its own login id, so repeated calls
        // never collide.
        Store.User user = store.createUser(LoginType.Facebook.code, "fb-" + System.nanoTime(), "token");
        user.username = name;
        user.gender = gender;
        user.birthday = "19950101";
        // Searches for the other gender: "M" gives "F" and anything else gives "M", so a male
        // user's pool is the seeded female users.
        user.searchPreference.put("gender", "M".equals(gender) ? "F" : "M");
        // qaNum 6 together with complete is what the hidden-users test changes (qaNum 0) to reach
        // the registration steps instead of the deck.
        user.qaNum = 6;
        user.complete = true;
        return user;
    }

    private DraviTiaActivity openFromSplash(Store.User user) throws Exception {
        // Sign-in comes before the splash starts, so the splash begins with this user's session.
        AppTest.signIn(store, user);
        SplashActivity splash = AppTest.start(SplashActivity.class, new Intent()).get();
        // Earlier screens may still start others late (the battery prompt, another user's home
        // screen); only the splash's own hand-on counts.
        AppTest.waitFor(() -> {
            // The newest activity the splash has started; the null check below covers the case
            // where it has started none yet.
            Intent next = AppTest.started(splash);
            // An intent is someone else's when it has no component, so it is implicit, or when its
            // userInfo extra names a different user sequence id.
            boolean other = next != null && (next.getComponent() == null || (next.hasExtra("userInfo")
                    && ((app.listeners.UserInfo) next.getSerializableExtra("userInfo")).userSeqId != user.seqId));
            if (other) {
                // Drops that intent from Robolectric's started-activity queue so the next poll
                // sees the one behind it.
                org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity();
            }
            // The wait ends only on an intent that belongs to this user.
            return next != null && !other;
        });
        // Read again outside the lambda, where the accepted intent is needed to build the
        // activity.
        Intent next = AppTest.started(splash);
        // The pool the splash hands on is shown at once, then replaced by the activity's own fetch.
        decksExpected = next.hasExtra("draviTia") ? 2 : 1;
        // Cleared before building, so decks from an earlier openFromSplash in the same test (the
        // drawer test opens twice) are not counted.
        decksShown.clear();
        // Built rather than started, so the callback below is registered before setup runs
        // onCreate and attaches any fragment.
        org.robolectric.android.controller.ActivityController<DraviTiaActivity> controller = org.robolectric.Robolectric.buildActivity(DraviTiaActivity.class, next);
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(androidx.fragment.app.FragmentManager manager, androidx.fragment.app.Fragment fragment, android.view.View view, android.os.Bundle state) {
                // Only deck fragments count; the registration and invisible-mode fragments are not
                // recorded.
                if (fragment instanceof DraviTiaFragment) {
                    decksShown.add((DraviTiaFragment) fragment);
                }
            }
        }, false);
        // setup runs create, start, resume and visible; the activity's own pool fetch may still be
        // running, which deck waits for.
        return controller.setup().get();
    }

    /** The deck that stays, once the activity's own fetch has replaced the splash's. */
    private DraviTiaFragment deck(DraviTiaActivity activity) throws Exception {
        // Waits until the expected number of decks exists and the last has a view; with a
        // handed-on pool decksExpected is 2, so the splash's deck alone does not end the wait.
        AppTest.waitFor(() -> decksShown.size() >= decksExpected && decksShown.get(decksShown.size() - 1).getView() != null);
        // The last created deck is the one built from the activity's own fetch.
        return decksShown.get(decksShown.size() - 1);
    }

    private static String shownName(DraviTiaFragment deck) {
        // Reads the front card's name label; it throws if the deck's view is gone.
        return ((TextView) deck.getView().findViewById(R.id.dating_pool_name)).getText().toString();
    }

    private static String dialogMessage() {
        // Robolectric's most recently created dialog, whether or not it is still showing; null
        // before any dialog exists.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the message view of platform and AppCompat alerts; any other
        // dialog gives null here.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The showing dialog with this message, or null. */
    private static Dialog alert(String message) {
        // Scans every dialog Robolectric has recorded and returns the first showing one with this
        // text, so a dismissed alert with the same message is passed over.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            if (text != null && message.equals(text.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    private static void press(Dialog dialog, int which) {
        // Alerts may be built with the framework or the AppCompat AlertDialog; both have getButton
        // taking a DialogInterface button constant but share no type, and any other dialog type
        // throws ClassCastException here.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        }
    }

    @Test
    public void showsTheCardDeckOfTheUsersPool() throws Exception {
        store = AppTest.backend();
        // A seeded account looked up by phone number and email, so its pool and first card are
        // known in advance.
        DraviTiaActivity activity = openFromSplash(store.findAccount("0000000101", "mina@mail.example"));

        // Taken once; the checks below assume the deck is not replaced meanwhile.
        View card = deck(activity).getView();
        assertEquals("Jun", shownName(deck(activity)));
        // Each seeded user has a picture on the server.
        AppTest.waitFor(() -> ((android.widget.ImageView) card.findViewById(R.id.dating_pool_front_image)).getDrawable() != null);
        // The texts are readable on any photo, the buttons show, and the colour wall lies under the card.
        int info = AppTest.backgroundColor(card.findViewById(R.id.dating_pool_info));
        // 4.5 is the minimum contrast ratio required between the name text and the info panel's
        // background.
        assertTrue(AppTest.contrast(info, ((TextView) card.findViewById(R.id.dating_pool_name)).getCurrentTextColor()) >= 4.5);
        AppTest.assertPictured(card.findViewById(R.id.dating_pool_nice));
        // A positive layout width is a fixed size; wrap_content is -2 and match_parent is -1.
        assertTrue(card.findViewById(R.id.dating_pool_profile_image).getLayoutParams().width > 0);
        View wall = card.findViewById(R.id.dating_pool_color_wall);
        android.view.ViewGroup cardFace = (android.view.ViewGroup) wall.getParent();
        assertEquals(View.VISIBLE, wall.getVisibility());
        // A lower child index is drawn earlier, so the wall lies beneath the front image in the
        // same parent.
        assertTrue(cardFace.indexOfChild(wall) < cardFace.indexOfChild(card.findViewById(R.id.dating_pool_front_image)));
    }

    @Test
    public void aNiceBackIsAMatchAndTheNextProfileIsShown() throws Exception {
        Store.User me = newUser("Tae", "M");
        Store.User mina = store.findAccount("0000000101", "mina@mail.example");
        // A like from the seeded account to the new user already exists, so this user's like back
        // is mutual.
        store.nices.add(new Store.Nice(mina.seqId, me.seqId));
        DraviTiaActivity activity = openFromSplash(me);
        DraviTiaFragment deck = deck(activity);
        assertEquals("Mina", shownName(deck));

        deck.getView().findViewById(R.id.dating_pool_nice).performClick();
        // Waits for the like to reach the store and for the card to move on; the match dialog is
        // checked after that.
        AppTest.waitFor(() -> store.findNice(me.seqId, mina.seqId) != null && !"Mina".equals(shownName(deck)));
        // The matched message is formatted with the other user's name and read from the latest
        // dialog.
        AppTest.waitFor(() -> activity.getString(R.string.like_matched_msg, "Mina").equals(dialogMessage()));

        assertEquals("Sora", shownName(deck));
    }

    @Test
    public void photoOpensTheProfileAndTheBubbleOpensTheAssistantsRoom() throws Exception {
        Store.User me = newUser("Tae", "M");
        DraviTiaActivity activity = openFromSplash(me);
        DraviTiaFragment deck = deck(activity);

        deck.getView().findViewById(R.id.dating_pool_profile_image).performClick();
        // The photo click starts the profile screen for the front card's user.
        Intent profile = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        Store.User mina = store.findAccount("0000000101", "mina@mail.example");
        // getIntExtra falls back to 0 when the extra is absent, which cannot equal a real sequence
        // id.
        assertEquals(mina.seqId, profile.getIntExtra("userSeqId", 0));
        // The profile's like hands the choice back to the deck, which sends it and moves on.
        ProfileActivity shown = AppTest.start(ProfileActivity.class, profile).get();
        // The like button is used only after the profile has loaded its user.
        AppTest.waitFor(() -> shown.matchUserInfo != null);
        shown.findViewById(R.id.profile_special).performClick();
        // Delivers the profile's result code and intent to the deck's activity as the answer to
        // its request.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(profile, org.robolectric.Shadows.shadowOf(shown).getResultCode(), org.robolectric.Shadows.shadowOf(shown).getResultIntent());
        AppTest.waitFor(() -> store.findNice(me.seqId, mina.seqId) != null && "Sora".equals(shownName(deck)));

        // The assistant bubble opens a chat whose room type is Sera.
        deck.getView().findViewById(R.id.dating_pool_sera_view).performClick();
        Intent sera = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), sera.getComponent().getClassName());
        assertEquals(ContentType.Sera, sera.getSerializableExtra("roomType"));
    }

    @Test
    public void anEmptyPoolShowsTheEmptyViewWhoseButtonOpensTheSearchPreferences() throws Exception {
        Store.User me = newUser("Tae", "M");
        // A minimum age of 80 leaves the seeded pool empty, so the empty view shows instead of a
        // deck.
        me.searchPreference.put("minage", "80");
        DraviTiaActivity activity = openFromSplash(me);
        AppTest.waitFor(() -> activity.findViewById(R.id.dating_pool_empty_view).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.dating_pool_empty_reconfigure).performClick();
        Intent configure = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PoolConfigureActivity.class.getName(), configure.getComponent().getClassName());

        // Done with wider preferences fetches the pool again, and its deck replaces the empty view.
        me.searchPreference.put("minage", "18");
        org.robolectric.Shadows.shadowOf(activity).receiveResult(configure, android.app.Activity.RESULT_OK, null);
        // decksShown is not cleared, so its last entry is the newest deck; the wait ends when that
        // deck shows the first seeded profile.
        AppTest.waitFor(() -> !decksShown.isEmpty() && decksShown.get(decksShown.size() - 1).getView() != null
                && "Mina".equals(shownName(decksShown.get(decksShown.size() - 1))));
        assertEquals(View.GONE, activity.findViewById(R.id.dating_pool_empty_view).getVisibility());
    }

    @Test
    public void versionCheckAsksForAnUpdateOrElseOffersTheBatterySetting() throws Exception {
        Store.User me = newUser("Tae", "M");
        // Signed in directly, because these starts skip the splash.
        AppTest.signIn(store, me);
        try {
            // With the server at 3.0.0 the update is required, and the negative button then
            // finishes the screen.
            store.appVersion = "3.0.0";
            DraviTiaActivity required = AppTest.start(DraviTiaActivity.class, new Intent()).get();
            AppTest.waitFor(() -> alert(required.getString(R.string.update_required)) != null);
            press(alert(required.getString(R.string.update_required)), android.content.DialogInterface.BUTTON_NEGATIVE);
            AppTest.waitFor(required::isFinishing);

            // With 2.1.0 the update is only offered.
            store.appVersion = "2.1.0";
            DraviTiaActivity available = AppTest.start(DraviTiaActivity.class, new Intent()).get();
            AppTest.waitFor(() -> alert(available.getString(R.string.update_available)) != null);
        } finally {
            // The finally puts the version back even when a wait inside throws, so the last start
            // sees no update prompt.
            store.appVersion = "2.0.22";
        }
        DraviTiaActivity current = AppTest.start(DraviTiaActivity.class, new Intent()).get();
        // Without an update prompt the screen asks about battery optimization instead.
        AppTest.waitFor(() -> alert(current.getString(R.string.battery_opti_msg)) != null);
        press(alert(current.getString(R.string.battery_opti_msg)), android.content.DialogInterface.BUTTON_NEGATIVE);
        // The preference defaults to true here, so the wait holds only once declining has stored
        // false.
        AppTest.waitFor(() -> !AppTest.preferences().getBoolean("IsBatteryOptimizationCheck", true));
    }

    /**
     * Runs a navigation item's action directly, as a tap on its row would, without opening the
     * drawer.
     */
    private static void drawer(DraviTiaActivity activity, int item) {
        ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.dating_pool_nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void drawerTogglesHideMeAndPushOnTheServer() throws Exception {
        Store.User me = newUser("Tae", "M");
        DraviTiaActivity activity = openFromSplash(me);
        deck(activity);

        // The hide item turns the user's visibility off in the store.
        drawer(activity, R.id.nav_item_hide);
        AppTest.waitFor(() -> !me.visible);
        drawer(activity, R.id.nav_item_push);
        // Push off must reach both the store and the switch in the drawer row.
        AppTest.waitFor(() -> !me.push && !pushSwitch(activity).isChecked());

        // The switch follows the server's setting, and a tap on the switch reaches its row.
        DraviTiaActivity again = openFromSplash(me);
        AppTest.waitFor(() -> again.userInfo != null);
        android.widget.CompoundButton push = pushSwitch(again);
        assertEquals(false, push.isChecked());
        ((androidx.drawerlayout.widget.DrawerLayout) again.findViewById(R.id.dating_pool_drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START, false);
        AppTest.waitFor(() -> push.isShown() && push.getWidth() > 0);
        // Window coordinates of the switch's top-left corner; the touch lands at its centre, e.g.
        // a switch at (600, 300) sized 100 by 40 is touched at (650, 320).
        int[] at = new int[2];
        push.getLocationInWindow(at);
        // A down then an up sent through the decor view, so the drawer and its row handle the
        // touch as a real tap rather than a direct click on the switch.
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            again.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + push.getWidth() / 2f, at[1] + push.getHeight() / 2f, 0));
        }
        AppTest.waitFor(() -> me.push && push.isChecked());
    }

    private static android.widget.CompoundButton pushSwitch(DraviTiaActivity activity) {
        com.google.android.material.navigation.NavigationView nav = activity.findViewById(R.id.dating_pool_nav_view);
        // The switch lives in the push item's action view, not in the menu row itself.
        return nav.getMenu().findItem(R.id.nav_item_push).getActionView().findViewById(R.id.menu_switch);
    }

    @Test
    public void drawerOpensNoticesBillingTermsSupportAndTheTest() throws Exception {
        Store.User me = newUser("Tae", "M");
        DraviTiaActivity activity = openFromSplash(me);
        deck(activity);
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(activity);
        // Clears starts queued during setup, so each getNextStartedActivity below pairs with the
        // item just pressed.
        shadow.clearNextStartedActivities();

        drawer(activity, R.id.nav_item_notify);
        assertEquals(com.dorredor.faceting.board.BoardActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        drawer(activity, R.id.nav_item_billing);
        assertEquals(com.dorredor.faceting.billing.BillingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        drawer(activity, R.id.nav_item_terms);
        assertEquals(com.dorredor.faceting.intro.TermsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        drawer(activity, R.id.nav_item_cs);
        // The support item starts a mail intent whose data is the support mailto address.
        assertEquals("mailto:support@app.example", shadow.getNextStartedActivity().getDataString());
        drawer(activity, R.id.nav_item_test);
        Intent test = shadow.getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), test.getComponent().getClassName());
        // The test item opens a chat room of type Test.
        assertEquals(ContentType.Test, test.getSerializableExtra("roomType"));
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToTheStart() throws Exception {
        Store.User me = newUser("Tae", "M");
        DraviTiaActivity activity = openFromSplash(me);
        deck(activity);
        // Cleared so the only start seen afterwards is the one logout causes.
        org.robolectric.Shadows.shadowOf(activity).clearNextStartedActivities();

        drawer(activity, R.id.nav_item_logout);
        // Logout asks first, and the negative button of that alert is the one that goes ahead.
        press(alert(activity.getString(R.string.logout_message)), android.content.DialogInterface.BUTTON_NEGATIVE);
        AppTest.waitFor(() -> AppTest.started(activity) != null);

        assertEquals(SplashActivity.class.getName(), AppTest.started(activity).getComponent().getClassName());
        // Both session values are gone: the token reads as its null default and the sequence id as
        // 0.
        assertEquals(null, AppTest.preferences().getString("AccessToken", null));
        assertEquals(0, AppTest.preferences().getInt("UserSeqId", 0));
    }

    /** A geocoder that places every point in Busan. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class BusanGeocoder {
        /**
         * Used only by tests that list this class as a shadow; any coordinates give one
         * English-locale address whose admin area is Busan.
         */
        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            android.location.Address address = new android.location.Address(java.util.Locale.ENGLISH);
            address.setAdminArea("Busan");
            return java.util.Collections.singletonList(address);
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = BusanGeocoder.class)
    public void userInfoEditedFromTheDrawerIsSaved() throws Exception {
        Store.User me = newUser("Tae", "M");
        DraviTiaActivity activity = openFromSplash(me);
        deck(activity);
        // Coarse location is granted and the network provider enabled so the form's location
        // button can read a last known position.
        org.robolectric.Shadows.shadowOf((android.app.Application) AppTest.context()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        android.location.LocationManager locations = (android.location.LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        org.robolectric.Shadows.shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        here.setLatitude(35.1);
        here.setLongitude(129.0);
        // A current timestamp keeps the position's age near zero.
        here.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf(locations).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, here);

        com.google.android.material.navigation.NavigationView nav = activity.findViewById(R.id.dating_pool_nav_view);
        View header = nav.getHeaderView(0);
        // The header's user name must reach a 4.5 contrast ratio against the header background.
        assertTrue(AppTest.contrast(AppTest.backgroundColor(header), ((TextView) header.findViewById(R.id.nav_header_user_name)).getCurrentTextColor()) >= 4.5);
        AppTest.assertPictured(header.findViewById(R.id.nav_header_profile_edit));
        nav.getHeaderView(0).findViewById(R.id.nav_header_profile_edit).performClick();
        // Runs the pending fragment transaction now, so the form is already in the registration
        // container.
        activity.getSupportFragmentManager().executePendingTransactions();
        app.ui.screen.UserDetailFragment form = (app.ui.screen.UserDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.dating_pool_registration_container);
        ((android.widget.EditText) form.getView().findViewById(R.id.user_detail_name)).setText("Taeyang");
        form.getView().findViewById(R.id.user_detail_set_birth).performClick();
        // DatePicker months are zero-based, so month 6 is July and the saved birthday reads
        // 19940701.
        form.getDatePickerDialog().updateDate(1994, 6, 1);
        form.getDatePickerDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the date dialog before the next clicks.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The location button reads the last known position set above and names it through the
        // Busan geocoder.
        form.getView().findViewById(R.id.user_detail_location).performClick();
        form.getView().findViewById(R.id.user_detail_next).performClick();

        AppTest.waitFor(() -> "Taeyang".equals(me.username));
        assertEquals("19940701", me.birthday);
        assertEquals(35.1, me.latitude, 0.0);
        assertEquals("Busan", me.location);
    }

    @Test
    public void pushBroadcastRefreshesTheBadgeAndANotificationOpensItsChat() throws Exception {
        Store.User me = newUser("Tae", "M");
        Store.User mina = store.findAccount("0000000101", "mina@mail.example");
        DraviTiaActivity activity = openFromSplash(me);
        deck(activity);
        // Request log of the in-process backend server, read through count.
        java.util.List<String> requests = backend.BackendServer.start().requests;
        // Counted before the broadcast, so only requests it causes raise the count.
        long before = count(requests, "GET /api/v1.0/badge");

        activity.sendBroadcast(new Intent("com.dorredor.faceting.push"));
        AppTest.waitFor(() -> count(requests, "GET /api/v1.0/badge") > before);

        org.robolectric.Shadows.shadowOf(activity).clearNextStartedActivities();
        // Shaped like a chat notification: a room id plus the other user's sequence id.
        Intent notification = new Intent(activity, DraviTiaActivity.class).putExtra("roomId", "room-7").putExtra("userSeqId", mina.seqId);
        // Handled directly rather than delivered as a new intent.
        activity.handleIntent(notification);
        AppTest.waitFor(() -> AppTest.started(activity) != null);
        Intent chat = AppTest.started(activity);
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("room-7", chat.getStringExtra("roomId"));
        // The chat gets the other user's info, looked up from the sequence id in the notification.
        assertEquals("Mina", ((app.listeners.UserInfo) chat.getSerializableExtra("matchUserInfo")).username);
    }

    /** How often the backend got the request; it records requests on its own threads. */
    private static long count(java.util.List<String> requests, String request) {
        // Streams while holding the list's monitor, which keeps out writers that synchronize on
        // the same list.
        synchronized (requests) {
            return requests.stream().filter(request::equals).count();
        }
    }

    private static androidx.fragment.app.Fragment fragmentIn(DraviTiaActivity activity, int container) throws Exception {
        // Waits until the fragment manager has a fragment in that container, then returns it.
        AppTest.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(container) != null);
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void hiddenUsersSeeTheTestPageAndNewUsersTheRegistration() throws Exception {
        Store.User hidden = newUser("Tae", "M");
        // An invisible user gets the invisible-mode fragment in the pool container instead of a
        // deck.
        hidden.visible = false;
        DraviTiaActivity activity = openFromSplash(hidden);
        assertTrue(fragmentIn(activity, R.id.dating_pool_container) instanceof app.melvavex.InvisibleModeFragment);

        // newUser resets the shared store, so this user and the next one each start from a new
        // backend.
        Store.User named = newUser("Yuna", "F");
        // qaNum 0 with a name sends the user to the photo picker step.
        named.qaNum = 0;
        assertTrue(fragmentIn(openFromSplash(named), R.id.dating_pool_registration_container) instanceof app.melvavex.PhotoPickerFragment);

        // With an empty name the registration begins at its intro instead.
        Store.User unnamed = newUser("", "F");
        unnamed.qaNum = 0;
        assertTrue(fragmentIn(openFromSplash(unnamed), R.id.dating_pool_registration_container) instanceof app.melvavex.RegistrationIntroFragment);
    }

    @Test
    public void swipingLeftPassesAndShowsTheNextProfile() throws Exception {
        Store.User me = newUser("Tae", "M");
        DraviTiaActivity activity = openFromSplash(me);
        DraviTiaFragment deck = deck(activity);
        assertEquals("Mina", shownName(deck));
        View card = deck.getView().findViewById(R.id.dating_pool_front_image);

        // Down at x 400, move to 200, up at 20, all at y 300: a 380-pixel leftward drag over 100
        // ms, which the card takes as a pass.
        long time = android.os.SystemClock.uptimeMillis();
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 400, 300, 0));
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_MOVE, 200, 300, 0));
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 100, android.view.MotionEvent.ACTION_UP, 20, 300, 0));
        int mina = store.findAccount("0000000101", "mina@mail.example").seqId;
        // passes maps a user's sequence id to the ids they passed; getOrDefault keeps the wait
        // from throwing before the first pass.
        AppTest.waitFor(() -> store.passes.getOrDefault(me.seqId, java.util.Collections.emptySet()).contains(mina));

        assertEquals("Sora", shownName(deck));
    }

    @Test
    public void moreProfilesAreFetchedBeforeTheDeckRunsOut() throws Exception {
        Store.User me = newUser("Tae", "M");
        // Twelve more users who fit this user's search, so the pool runs past one page.
        for (int i = 0; i < 12; i++) {
            newUserIn(store, "Pool " + i);
        }
        DraviTiaActivity activity = openFromSplash(me);
        DraviTiaFragment deck = deck(activity);
        // A page or profile load that fails on the network says so and closes the loading view;
        // a failed page is asked for again with a later card.
        String failed = activity.getString(R.string.error_network_connection);
        // The default HTTPS socket factory is kept to be restored in the finally.
        javax.net.ssl.SSLSocketFactory usual = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory();
        // An empty PKCS12 key store trusts no certificate, so every HTTPS handshake through the
        // factory built from it fails and the app sees a network error.
        java.security.KeyStore nothing = java.security.KeyStore.getInstance("PKCS12");
        nothing.load(null, null);
        javax.net.ssl.TrustManagerFactory trust = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        trust.init(nothing);
        javax.net.ssl.SSLContext distrusting = javax.net.ssl.SSLContext.getInstance("TLS");
        distrusting.init(null, trust.getTrustManagers(), null);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(distrusting.getSocketFactory());
        try {
            // A failing page fetch shows the network-error alert.
            activity.fetchDraviTia(false, null);
            AppTest.waitFor(() -> alert(failed) != null);
            press(alert(failed), DialogInterface.BUTTON_POSITIVE);
            // The loading view is shown first, so the check below proves the failed profile fetch
            // closed it again.
            activity.showLoading();
            activity.fetchUserInfo(false);
            AppTest.waitFor(() -> alert(failed) != null);
            // No DialogFragment left means the loading view was dismissed.
            assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(shown -> shown instanceof androidx.fragment.app.DialogFragment));
            press(alert(failed), DialogInterface.BUTTON_POSITIVE);
        } finally {
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(usual);
        }
        // Eleven likes in a row; each waits until the store holds i likes from this user before
        // the next tap.
        for (int i = 1; i <= 11; i++) {
            deck.getView().findViewById(R.id.dating_pool_nice).performClick();
            // A final copy of i for the lambda.
            int liked = i;
            AppTest.waitFor(() -> likedBy(me) == liked);
            // Taps closer than the deck's minimum interval (wall-clock time) are ignored.
            Thread.sleep(deck.minActionIntervalMs);
        }
        // A page holds ten profiles, so the eleventh liked one came from the page fetched on the way.
    }

    private long likedBy(Store.User user) {
        // Counts the store's likes from this user while holding the store's monitor during the
        // stream.
        synchronized (store) {
            return store.nices.stream().filter(nice -> nice.from == user.seqId).count();
        }
    }

    private static void newUserIn(Store store, String name) {
        // Female and searching for males, so each fits the pool of a male user searching for
        // females.
        Store.User user = AppTest.user(store, name, "F");
        user.searchPreference.put("gender", "M");
        user.qaNum = 6;
        user.complete = true;
    }
}
