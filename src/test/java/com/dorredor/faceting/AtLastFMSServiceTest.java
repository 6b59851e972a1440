/*
 * Drives the push service under Robolectric in two cases: a chat push handed to onMessageReceived,
 * and a new token handed to onNewToken. The first test stores a ChatRoom in Realm and builds a
 * RemoteMessage from a Bundle. It then reads the outcome back from Realm, from the shadowed
 * NotificationManager and from the application's broadcasts. The second test signs a user into the
 * backend Store and waits on shared preferences until they hold the new token. It then checks the
 * push info recorded for that user on the backend.
 */
package com.dorredor.faceting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorredor.faceting.draviTia.DraviTiaActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.LoginType;
import app.mylist.chat.ChatRoom;
import backend.Store;
import io.realm.Realm;

/** Push messages and push-token registration. */
@RunWith(RobolectricTestRunner.class)
public class AtLastFMSServiceTest {
    @Test
    public void aChatPushUpdatesItsRoomNotifiesAndTellsTheOpenScreens() {
        Realm realm = Realm.getDefaultInstance();
        ChatRoom room = new ChatRoom();
        room.roomId = "room-9";
        room.sortOrder = 5;
        // The room starts at sortOrder 5 so the assertion after the push can show it moved to 0.
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(room));
        Bundle data = new Bundle();
        data.putString("room", "room-9");
        // opSeqId arrives as a string and must reach the notification's intent as the int extra
        // userSeqId, here 3.
        data.putString("opSeqId", "3");
        data.putString("body", "Hello there");
        AtLastFMSService service = Robolectric.buildService(AtLastFMSService.class).create().get();

        service.onMessageReceived(new RemoteMessage(data));

        // Querying Realm again reads the stored row rather than the unmanaged room object built
        // above.
        assertEquals(Integer.valueOf(0), realm.where(ChatRoom.class).equalTo("roomId", "room-9").findFirst().sortOrder);
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Hello there", shadowOf(notification).getContentText().toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DraviTiaActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("room-9", opened.getStringExtra("roomId"));
        assertEquals(3, opened.getIntExtra("userSeqId", 0));
        // The broadcast is looked up on the application's shadow, so it is found whichever context
        // sent it.
        assertTrue(shadowOf((android.app.Application) AppTest.context()).getBroadcastIntents().stream().anyMatch(i -> "com.dorredor.faceting.push".equals(i.getAction())));

        // A later push replaces the notification, which then opens the later room.
        data.putString("room", "room-10");
        data.putString("opSeqId", "4");
        data.putString("body", "Nari: Hi");
        service.onMessageReceived(new RemoteMessage(data));
        // Exactly one notification after two pushes shows that the second replaced the first
        // rather than stacking beside it.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification later = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Nari: Hi", shadowOf(later).getContentText().toString());
        assertEquals("room-10", shadowOf(later.contentIntent).getSavedIntent().getStringExtra("roomId"));
    }

    @Test
    public void aNewTokenIsRegisteredForTheSignedInUser() throws Exception {
        Store store = AppTest.backend();
        Store.User user = store.createUser(LoginType.Facebook.code, "fb-" + System.nanoTime(), "token");
        AppTest.signIn(store, user);
        AtLastFMSService service = Robolectric.buildService(AtLastFMSService.class).create().get();
        // The app first registers the token it started with; the new one comes after that.
        AppTest.waitFor(() -> AppTest.preferences().getString("ApplicationPushToken", null) != null);

        service.onNewToken("token-42");
        // The backend is read only after the stored token has changed to the new value, so the
        // checks below follow registration.
        AppTest.waitFor(() -> "token-42".equals(AppTest.preferences().getString("ApplicationPushToken", null)));

        assertEquals("token-42", user.pushInfo.get("pushkey"));
        // The device id sent with the token must equal the one the app keeps in preferences under
        // ApplicationIdentifier.
        assertEquals(AppTest.preferences().getString("ApplicationIdentifier", null), user.pushInfo.get("deviceid"));
    }
}
