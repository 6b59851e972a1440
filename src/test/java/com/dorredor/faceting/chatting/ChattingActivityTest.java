/*
 * Exercises the chat room screen against the backend Store and a ChatPartner connected to the chat
 * server as the matched user. Before each test a user is signed in and matched with a second user,
 * a backend room is opened, and the partner subscribes to that room's topic. After each test the
 * partner's socket is closed. open starts the activity and waits until its STOMP client is
 * connected and its JOIN has reached the partner, so no later message is missed. stored reads the
 * local Realm copy of a message, and line reads the server's copy.
 */
package com.dorredor.faceting.chatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorredor.faceting.AppTest;
import com.dorredor.faceting.R;
import com.dorredor.faceting.menu.MenuActivity;
import com.dorredor.faceting.user.PhotoViewerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import api.ContentType;
import app.chatting.ChatMessage;
import app.listeners.UserInfo;
import app.mylist.chat.ChatRoom;
import backend.Store;
import io.realm.Realm;

/** A one-to-one chat room over STOMP, with the partner on a second device. */
@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest {
    private Store store;
    private Store.User me;
    private Store.User mina;
    private Store.Room room;
    /**
     * Made in matched and closed in closePartner, so every test has its own socket.
     */
    private ChatPartner partner;

    @Before
    public void matched() throws Exception {
        store = AppTest.backend();
        me = AppTest.signedIn(store);
        mina = AppTest.user(store, "Mina", "F");
        AppTest.match(store, me, mina);
        room = store.openRoom(me.seqId, mina.seqId);
        partner = new ChatPartner(room.id, mina.seqId);
    }

    @After
    public void closePartner() {
        partner.close();
    }

    /** The room as my list or a profile opens it, once its chat connection stands. */
    private ChattingActivity open() throws Exception {
        UserInfo user = new UserInfo(mina.seqId);
        user.username = "Mina";
        ChattingActivity activity = AppTest.start(ChattingActivity.class, new Intent().putExtra("roomType", ContentType.Chatting)
                .putExtra("roomId", room.id).putExtra("matchUserInfo", user)).get();
        // stompClient is null until the activity creates it, which is why null is checked before
        // isConnected.
        AppTest.waitFor(() -> activity.stompClient != null && activity.stompClient.isConnected());
        // The broker knows whose screen this is once its JOIN has gone out on the room's topic.
        String joined = "\"sender\":" + me.seqId;
        // Requiring a comma or closing brace after the seqId stops a longer id from matching; for
        // example, sender 12 does not match 123.
        AppTest.waitFor(() -> partner.received.stream().anyMatch(body -> body.contains("JOIN")
                && (body.contains(joined + ",") || body.contains(joined + "}"))));
        return activity;
    }

    private ChatMessage stored(String text) {
        // Both texts and photo URLs are matched on the imageUrl field, which these rows use to
        // hold their content.
        return Realm.getDefaultInstance().where(ChatMessage.class).equalTo("roomId", room.id).equalTo("imageUrl", text).findFirst();
    }

    private Store.ChatLine line(String text) {
        // The stream runs while holding the list's monitor, so it never iterates while another
        // holder of that lock changes the list.
        synchronized (room.messages) {
            // Gives null when no line has that content yet; callers wait for non-null before
            // reading fields.
            return room.messages.stream().filter(line -> text.equals(line.content)).findFirst().orElse(null);
        }
    }

    @Test
    public void historyIsLoadedAndATextIsSentEchoedAndRead() throws Exception {
        // The partner speaks before the room opens, so the activity receives this message as
        // history.
        partner.say("Hi Tae");
        AppTest.waitFor(() -> line("Hi Tae") != null);
        ChattingActivity activity = open();
        AppTest.waitFor(() -> stored("Hi Tae") != null);
        // getWho is 3 for the partner's message here and 2 for this user's own message below.
        assertEquals(3, stored("Hi Tae").getWho());
        // Opening the room is expected to mark the history message read on the server.
        AppTest.waitFor(() -> line("Hi Tae").read);

        EditText input = activity.findViewById(R.id.chatting_input);
        input.setText("Hello Mina");
        activity.findViewById(R.id.chatting_input_send).performClick();
        AppTest.waitFor(() -> stored("Hello Mina") != null && stored("Hello Mina").sent);
        ChatMessage mine = stored("Hello Mina");
        assertEquals(2, mine.getWho());
        // The local row keeps the server's msgId, which links the two copies of the message.
        assertEquals(line("Hello Mina").msgId, mine.messageId);
        assertEquals(me.seqId, line("Hello Mina").sender);
        assertEquals("", input.getText().toString());
        RecyclerView list = activity.findViewById(R.id.chatting_list);
        // The adapter shows every entry of activity.messages and no others.
        assertEquals(activity.messages.size(), list.getAdapter().getItemCount());

        // A read receipt from the partner, naming the msgId, must turn the local row to read.
        partner.send("read", new JSONObject().put("msgId", mine.messageId));
        AppTest.waitFor(() -> stored("Hello Mina").isRead());
    }

    @Test
    public void anOwnTextRepeatedFromAnotherDeviceIsStoredBesideTheFirst() throws Exception {
        // A second partner with this user's own seqId acts as another phone of the same user.
        ChatPartner myOtherPhone = new ChatPartner(room.id, me.seqId);
        myOtherPhone.say("Hi");
        AppTest.waitFor(() -> room.messages.size() == 1);
        // The server dates its messages to the second.
        Thread.sleep(1000);
        partner.say("Hello Tae");
        AppTest.waitFor(() -> room.messages.size() == 2);
        ChattingActivity first = open();
        AppTest.waitFor(() -> stored("Hi") != null && stored("Hello Tae") != null);
        // Leaving the room ends its connection, as its pause does.
        first.stompClient.disconnect();

        // The same text from the same sender is sent again while no room screen is connected, so
        // it arrives with the next open.
        myOtherPhone.say("Hi");
        AppTest.waitFor(() -> room.messages.size() == 3);
        open();
        // Two rows with the text Hi show that the repeat was stored beside the first and not
        // merged into it as a duplicate.
        AppTest.waitFor(() -> Realm.getDefaultInstance().where(ChatMessage.class).equalTo("roomId", room.id).equalTo("imageUrl", "Hi").findAll().size() == 2);
        // The first message is still found under its own msgId.
        assertTrue(Realm.getDefaultInstance().where(ChatMessage.class).equalTo("messageId", room.messages.get(0).msgId).findFirst() != null);
        myOtherPhone.close();
    }

    @Test
    public void aLiveMessageIsShownAndReadAndThePartnerLeavingClosesTheRoom() throws Exception {
        ChattingActivity activity = open();
        partner.say("Are you there?");
        AppTest.waitFor(() -> stored("Are you there?") != null);
        AppTest.waitFor(() -> line("Are you there?").read);
        // The partner must see a READ body that names this message's msgId.
        AppTest.waitFor(() -> partner.received.stream().anyMatch(body -> body.contains("\"READ\"") && body.contains(line("Are you there?").msgId)));

        // The first issued token authenticates the partner's request to leave the room.
        String token = store.issueTokens(mina)[0];
        okhttp3.Response left = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("https://www.server.example:17070/chat/room/" + mina.seqId + "/" + me.seqId + "/" + room.id)
                .header("Authorization", "Bearer " + token).delete().build()).execute();
        assertEquals(200, left.code());
        // Once the partner leaves, the input container is hidden and a local leave notice is
        // stored.
        AppTest.waitFor(() -> activity.findViewById(R.id.chatting_input_container).getVisibility() == View.GONE);
        assertTrue(stored(activity.getString(R.string.chat_user_leave)) != null);
        // The local room row takes on the status value the test expects after the partner leaves.
        assertEquals("0001060302", Realm.getDefaultInstance().where(ChatRoom.class).equalTo("roomId", room.id).findFirst().getRoomStatus());
    }

    @Test
    public void photosFromTheGalleryAreUploadedShownEachInItsRowAndOpened() throws Exception {
        ChattingActivity activity = open();
        AppTest.assertPictured(activity.findViewById(R.id.chatting_input_add));
        AppTest.assertPictured(activity.findViewById(R.id.chatting_input_send));
        String url = null;
        // Two rounds with bitmaps of 60 by 40 and 60 by 80 check that each photo gets its own
        // server line and its own local row.
        for (int sent = 1; sent <= 2; sent++) {
            File photo = new File(AppTest.context().getCacheDir(), "gallery" + sent + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(60, 40 * sent, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            activity.findViewById(R.id.chatting_add_photo).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

            int count = sent;
            // count is copied into a final local for the lambda; the wait needs the count-th
            // server line to carry the content type used for photos here.
            AppTest.waitFor(() -> room.messages.size() == count && "0001060102".equals(room.messages.get(count - 1).contentType));
            Store.ChatLine line = room.messages.get(count - 1);
            url = line.content;
            // The backend keeps the upload under the URL's path from /img/ on.
            assertTrue(store.images.containsKey(url.substring(url.indexOf("/img/"))));
            String shown = url;
            AppTest.waitFor(() -> stored(shown) != null && stored(shown).sent);
            // The local photo row has type 3 and the server's msgId.
            assertEquals(3, stored(url).getType());
            assertEquals(line.msgId, stored(url).messageId);
            AppTest.waitFor(() -> partner.received.stream().anyMatch(body -> body.contains(line.msgId)));
        }
        // Exactly two sent rows remain, one per photo.
        assertEquals(2, Realm.getDefaultInstance().where(ChatMessage.class).equalTo("roomId", room.id).equalTo("sent", true).findAll().size());

        RecyclerView list = activity.findViewById(R.id.chatting_list);
        list.measure(0, 0);
        // Layout binds the rows so that findViewHolderForAdapterPosition can return a holder.
        list.layout(0, 0, 1080, 1920);
        // A tap on a row that is being removed or rebound, so without a position, opens nothing.
        list.getAdapter().createViewHolder(list, 1).itemView.findViewById(R.id.item_chat_me_photo).performClick();
        list.getAdapter().createViewHolder(list, 2).itemView.findViewById(R.id.item_chat_you_photo).performClick();
        // The last photo's index in activity.messages is used as its adapter position.
        int position = activity.messages.indexOf(stored(url));
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_chat_me_photo).performClick();
        // Only the tap on the bound row is expected to start an activity, and that activity is the
        // photo viewer.
        Intent viewer = AppTest.started(activity);
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(url, viewer.getStringExtra("imageUrl"));
        // The viewer is opened with saving allowed.
        assertTrue(viewer.getBooleanExtra("isSaveEnabled", false));
    }

    @Test
    public void theRoomIsLeftFromItsMenu() throws Exception {
        ChattingActivity activity = open();
        // Backing out of the menu leaves no loading dialog over the room.
        activity.findViewById(R.id.toolbar_image_right).performClick();
        // A cancelled menu result goes back to the room as if the menu had been closed.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        activity.getSupportFragmentManager().executePendingTransactions();
        // No DialogFragment, such as a loading dialog, may remain after the cancel.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(shown -> shown instanceof androidx.fragment.app.DialogFragment));

        activity.findViewById(R.id.toolbar_image_right).performClick();
        Intent menu = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MenuActivity.AlertMenu.Chatting, menu.getSerializableExtra("menuType"));
        MenuActivity menuActivity = AppTest.start(MenuActivity.class, menu).get();
        menuActivity.findViewById(R.id.chatting_menu_delete).performClick();
        // The menu's result code and intent are handed back to the room as if the menu had
        // finished.
        shadowOf(activity).receiveResult(menu, shadowOf(menuActivity).getResultCode(), shadowOf(menuActivity).getResultIntent());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog, the negative button is the one that goes on with leaving.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTest.waitFor(activity::isFinishing);
        // Leaving removes the room on the backend, removes the Realm room, and deletes all of its
        // local messages.
        assertNull(store.rooms.get(room.id));
        assertNull(Realm.getDefaultInstance().where(ChatRoom.class).equalTo("roomId", room.id).findFirst());
        assertEquals(0, Realm.getDefaultInstance().where(ChatMessage.class).equalTo("roomId", room.id).findAll().size());
        // The partner must receive a body carrying the content type the test expects for leaving.
        AppTest.waitFor(() -> partner.received.stream().anyMatch(body -> body.contains("0001060202")));
    }
}
