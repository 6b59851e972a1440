/*
 * Robolectric tests for the list screen and its three tabs: chat rooms (tab 0), matches (tab 1)
 * and received likes (tab 2). Each test seeds the backend store with users, matches, rooms or
 * likes, starts the activity, and waits for the RecyclerView of the selected tab to fill before
 * checking rows. Deletions go through the swipe callbacks or row buttons and are confirmed with
 * the dialog's negative button. They are then checked in the store, in the local Realm database
 * and in the adapter. Toolbar menu choices are simulated by running the menu activity from the
 * intent the list launched and handing its result back.
 */
package com.dorredor.faceting.myList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorredor.faceting.AppTest;
import com.dorredor.faceting.R;
import com.dorredor.faceting.chatting.ChattingActivity;
import com.dorredor.faceting.menu.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.mylist.chat.ChatRoom;
import backend.Store;
import io.realm.Realm;
import mylist.ChattingListFragment;
import mylist.MatchSwipeCallback;
import mylist.MyListMatchFragment;
import mylist.SwipeDeleteCallback;

/** My list as the home screen's drawer opens it: chat rooms, matches and likes. */
@RunWith(RobolectricTestRunner.class)
public class MyListActivityTest {
    /**
     * Recreated in signIn before every test, so data seeded by one test never reaches another.
     */
    private Store store;
    private Store.User me;

    @Before
    public void signIn() throws Exception {
        store = AppTest.backend();
        me = AppTest.signedIn(store);
    }

    private static RecyclerView list(MyListActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** The row at this position as the list lays it out now. */
    private static View shown(RecyclerView list, int position) {
        // Forcing a measure and layout pass makes the list bind rows for the adapter's current
        // data before the child is read. Without it, a sorted or refreshed list can still hand
        // back rows in their old order.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the toolbar menu, picks an item and hands its result back; returns the menu's intent. */
    private static Intent chooseFromMenu(MyListActivity activity, int item) {
        activity.findViewById(R.id.toolbar_image_right).performClick();
        // The list starts the menu for a result, so the intent is taken from the
        // started-for-result queue and reused to build a real menu activity.
        Intent menu = shadowOf(activity).getNextStartedActivityForResult().intent;
        MenuActivity menuActivity = AppTest.start(MenuActivity.class, menu).get();
        menuActivity.findViewById(item).performClick();
        // Passing the menu's own result code and intent back stands for the return from the menu.
        // That return is what switches the list into delete mode or changes its sort order.
        shadowOf(activity).receiveResult(menu, shadowOf(menuActivity).getResultCode(), shadowOf(menuActivity).getResultIntent());
        return menu;
    }

    private static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the newest dialog is an AlertDialog that is still showing. A waitFor
        // on this therefore ends only once a confirmation is actually on screen.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void roomsAreListedOpenedAndDeletedAfterAsking() throws Exception {
        Store.User mina = AppTest.user(store, "Mina", "F");
        AppTest.match(store, me, mina);
        Store.Room room = store.openRoom(me.seqId, mina.seqId);
        room.lastMsg = "See you at six";
        // Two unread messages for the signed-in user should make the row's badge visible.
        room.unread.put(me.seqId, 2);
        MyListActivity activity = AppTest.start(MyListActivity.class, new Intent()).get();
        RecyclerView rooms = list(activity, R.id.my_list_chatting_list);
        AppTest.waitFor(() -> rooms.getChildCount() == 1);
        View row = rooms.getChildAt(0);
        assertEquals("Mina", text(row, R.id.item_my_list_chatting_name));
        assertEquals("See you at six", text(row, R.id.item_my_list_chatting_desc));
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_my_list_chatting_badge).getVisibility());
        AppTest.assertPictured(row.findViewById(R.id.item_my_list_chatting_badge));
        // No empty button covers the title, and the tab titles stand out from their bar.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_image_text_right).getVisibility());
        com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.my_list_tab);
        TextView title = (TextView) ((android.view.ViewGroup) tabs.getTabAt(1).getCustomView()).getChildAt(0);
        assertTrue(AppTest.contrast(AppTest.backgroundColor(tabs), title.getCurrentTextColor()) >= 4.5);

        row.performClick();
        // Opening the chat may happen asynchronously, hence the wait before the started intent is
        // read.
        AppTest.waitFor(() -> AppTest.started(activity) != null);
        Intent chat = AppTest.started(activity);
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(room.id, chat.getStringExtra("roomId"));
        // The chat receives the other user's info as a serializable extra, and its userSeqId must
        // be the matched user's id.
        assertEquals(Integer.valueOf(mina.seqId), ((app.listeners.UserInfo) chat.getSerializableExtra("matchUserInfo")).userSeqId);

        ChattingListFragment fragment = (ChattingListFragment) activity.getMenuListAdapter().fragments.get(0);
        // The swipe is driven through the callback directly rather than a touch gesture, using the
        // row's view holder and the START direction.
        new SwipeDeleteCallback(fragment).onSwiped(rooms.getChildViewHolder(row), ItemTouchHelper.START);
        AppTest.waitFor(() -> alert() != null);
        // In this confirmation the negative button is the one that deletes, as the waits that
        // follow show.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Deletion must reach the backend store, the local Realm copy and the adapter. Each is
        // awaited separately because they can finish at different times.
        AppTest.waitFor(() -> !store.rooms.containsKey(room.id));
        AppTest.waitFor(() -> Realm.getDefaultInstance().where(ChatRoom.class).equalTo("roomId", room.id).findFirst() == null);
        AppTest.waitFor(() -> rooms.getChildCount() == 0);
    }

    @Test
    public void matchesAreListedOpenedAndDeletedAfterAsking() throws Exception {
        Store.User jun = AppTest.user(store, "Jun", "F");
        AppTest.match(store, me, jun);
        String roomId = store.openRoom(me.seqId, jun.seqId).id;
        // Made anew, as after a rotation: the pages are the fragments that the pager kept.
        MyListActivity activity = AppTest.start(MyListActivity.class, new Intent()).recreate().get();
        // The room must be in Realm before a message for it is written, so that the later check
        // that both are gone is meaningful.
        AppTest.waitFor(() -> Realm.getDefaultInstance().where(ChatRoom.class).equalTo("roomId", roomId).findFirst() != null);
        app.chatting.ChatMessage message = new app.chatting.ChatMessage();
        message.roomId = roomId;
        // nanoTime gives the message a fresh id, so copyToRealmOrUpdate inserts a new message
        // rather than overwriting one.
        message.id = System.nanoTime();
        Realm.getDefaultInstance().executeTransaction(r -> r.copyToRealmOrUpdate(message));
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.my_list_tab)).getTabAt(1).select();
        RecyclerView matches = list(activity, R.id.my_list_match_list);
        AppTest.waitFor(() -> matches.getChildCount() == 1);
        View row = matches.getChildAt(0);
        assertEquals("Jun", text(row, R.id.item_my_list_match_name));
        // Only the trailing percent sign is checked, not the number in front of it.
        assertTrue(text(row, R.id.item_my_list_match_rate).endsWith("%"));
        AppTest.assertPictured(row.findViewById(R.id.item_my_list_match_badge));

        row.performClick();
        Intent profile = AppTest.started(activity);
        assertEquals(com.dorredor.faceting.user.ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(jun.seqId, profile.getIntExtra("userSeqId", 0));

        // After the recreation, the fragment is taken from the adapter's list, which holds the
        // pages the pager kept.
        MyListMatchFragment fragment = (MyListMatchFragment) activity.getMenuListAdapter().fragments.get(1);
        new MatchSwipeCallback(fragment).onSwiped(matches.getChildViewHolder(row), ItemTouchHelper.START);
        AppTest.waitFor(() -> alert() != null);
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Deleting a match must also remove its room and its messages from Realm, and the empty
        // view appears once no match is left.
        AppTest.waitFor(() -> !store.matched(me.seqId, jun.seqId));
        AppTest.waitFor(() -> activity.findViewById(R.id.my_list_match_empty).getVisibility() == View.VISIBLE);
        assertNull(Realm.getDefaultInstance().where(ChatRoom.class).equalTo("roomId", roomId).findFirst());
        assertNull(Realm.getDefaultInstance().where(app.chatting.ChatMessage.class).equalTo("roomId", roomId).findFirst());
    }

    @Test
    public void likesAreLikedBackOrDeletedInDeleteMode() throws Exception {
        Store.User sora = AppTest.user(store, "Sora", "F");
        Store.User yuna = AppTest.user(store, "Yuna", "F");
        // Two users like the signed-in user. The like added last is expected in the first row.
        store.nices.add(new Store.Nice(sora.seqId, me.seqId));
        store.nices.add(new Store.Nice(yuna.seqId, me.seqId));
        MyListActivity activity = AppTest.start(MyListActivity.class, new Intent()).get();
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.my_list_tab)).getTabAt(2).select();
        RecyclerView likes = list(activity, R.id.my_list_like_list);
        AppTest.waitFor(() -> likes.getChildCount() == 2);
        assertEquals("Yuna", text(likes.getChildAt(0), R.id.item_my_list_like_name));
        AppTest.assertPictured(likes.getChildAt(0).findViewById(R.id.item_my_list_like_badge));

        // Liking back the second row, the first user who liked, creates a match with that user and
        // shows the matching overlay with their name.
        likes.getChildAt(1).findViewById(R.id.item_my_list_like_button).performClick();
        AppTest.waitFor(() -> activity.findViewById(R.id.my_list_like_matching).getVisibility() == View.VISIBLE);
        assertTrue(store.matched(me.seqId, sora.seqId));
        assertEquals(activity.getString(R.string.my_list_like_matched_message, "Sora"), text(activity.findViewById(R.id.my_list_like_matching), R.id.my_list_like_matching_desc));
        activity.findViewById(R.id.my_list_like_matching_chat_start).performClick();
        AppTest.waitFor(() -> AppTest.started(activity) != null);
        assertEquals(ChattingActivity.class.getName(), AppTest.started(activity).getComponent().getClassName());
        assertEquals(store.roomBetween(me.seqId, sora.seqId).id, AppTest.started(activity).getStringExtra("roomId"));

        // Choosing delete must send isDeleteAvailable as true to the menu and switch the list into
        // edit mode. The user who was liked back has left the likes, so one row remains.
        assertTrue(chooseFromMenu(activity, R.id.my_list_menu_delete).getBooleanExtra("isDeleteAvailable", false));
        assertTrue(activity.getEditMode());
        AppTest.waitFor(() -> likes.getChildCount() == 1);
        // The delete button reads clearly on its own background, which is not the like button's.
        android.widget.Button delete = likes.getChildAt(0).findViewById(R.id.item_my_list_like_button);
        assertNull(androidx.core.view.ViewCompat.getBackgroundTintList(delete));
        // A pixel from inside the background bitmap is compared with the text colour, and it must
        // differ from the atLastPurple colour.
        int paper = ((android.graphics.drawable.BitmapDrawable) delete.getBackground()).getBitmap().getPixel(24, 24);
        assertTrue(AppTest.contrast(paper, delete.getCurrentTextColor()) >= 4.5);
        assertTrue(paper != activity.getColor(R.color.atLastPurple));
        delete.performClick();
        AppTest.waitFor(() -> alert() != null);
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Confirming removes the remaining like from the store.
        AppTest.waitFor(() -> store.findNice(yuna.seqId, me.seqId) == null);
    }

    @Test
    public void badgesPushesAndTheSortOrderRefreshTheRooms() throws Exception {
        Store.User mina = AppTest.user(store, "Mina", "F");
        Store.User ara = AppTest.user(store, "Ara", "F");
        AppTest.match(store, me, mina);
        AppTest.match(store, me, ara);
        // Three unread messages in one room should give the chat tab a badge of "3", while the
        // match tab counts both matches.
        store.openRoom(me.seqId, mina.seqId).unread.put(me.seqId, 3);
        MyListActivity activity = AppTest.start(MyListActivity.class, new Intent()).get();
        com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.my_list_tab);
        TextView chatBadge = (TextView) ((android.view.ViewGroup) tabs.getTabAt(0).getCustomView()).getChildAt(1);
        TextView matchBadge = (TextView) ((android.view.ViewGroup) tabs.getTabAt(1).getCustomView()).getChildAt(1);
        AppTest.waitFor(() -> "3".equals(chatBadge.getText().toString()));
        assertEquals(View.VISIBLE, chatBadge.getVisibility());
        assertEquals("2", matchBadge.getText().toString());

        RecyclerView rooms = list(activity, R.id.my_list_chatting_list);
        store.openRoom(me.seqId, ara.seqId).lastMsgTime = "2020-01-01 00:00:00";
        activity.sendBroadcast(new Intent("com.dorredor.faceting.push"));
        // The push broadcast makes the list reload, so the adapter now holds both rooms; the first
        // room opened stays on top in the default order.
        AppTest.waitFor(() -> rooms.getAdapter().getItemCount() == 2);
        assertEquals("Mina", text(shown(rooms, 0), R.id.item_my_list_chatting_name));

        // Sorting must not ask for delete mode. Reading the extra with true as its default makes
        // the check fail if the extra is missing.
        assertFalse(chooseFromMenu(activity, R.id.my_list_menu_sort_alphabetically).getBooleanExtra("isDeleteAvailable", true));
        assertEquals(api.SortOrder.Alphabetic, activity.getRoomOrder());
        // In alphabetical order, the room of the user whose name sorts first moves to the top.
        AppTest.waitFor(() -> "Ara".equals(text(shown(rooms, 0), R.id.item_my_list_chatting_name)));

        // A push brings new unread counts to stored rooms, and their dots follow them.
        store.roomBetween(me.seqId, ara.seqId).unread.put(me.seqId, 4);
        store.roomBetween(me.seqId, mina.seqId).unread.put(me.seqId, 0);
        activity.sendBroadcast(new Intent("com.dorredor.faceting.push"));
        // Both dots are checked in one condition, so the wait ends only when the refreshed counts
        // are bound. The room with 4 unread must show its dot, and the room reset to 0 must hide
        // it.
        AppTest.waitFor(() -> shown(rooms, 0).findViewById(R.id.item_my_list_chatting_badge).getVisibility() == View.VISIBLE
                && shown(rooms, 1).findViewById(R.id.item_my_list_chatting_badge).getVisibility() == View.GONE);
    }
}
