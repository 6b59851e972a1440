/*
 * Serves as an Rx Consumer, a Realm transaction and an Rx Action for the chat screen. The caller
 * picks the role by the interface it uses, and only accept reads kind. accept fills the message
 * list from a reply, execute creates a ChatRoom row, and run refreshes the adapter.
 */
package chat;

import android.util.Log;

import api.ResultData;
import app.chatting.ChatMessage;
import app.listeners.UserInfo;
import app.mylist.chat.ChatRoom;

import com.dorredor.faceting.chatting.ChattingActivity;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat screen's replies and steps, chosen by kind: 0 Sera's recommendations (each shown as a
 * photo whose tap opens that user's profile), 1 the test-question count, 2 the local room made on
 * first entry, 3 the read receipt sent after joining.
 */
public final class ChattingConsumer implements Consumer<Object>, Realm.Transaction, Action {
    public final ChattingActivity activity;
    public final int kind;

    public ChattingConsumer(ChattingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(Object object) throws JSONException {
        ResultData result = (ResultData) object;
        // A non-200 status or an empty body goes to the activity's error display, and nothing is
        // parsed.
        if (result.statusCode != 200 || result.resultData == null) {
            activity.showResultError(result);
            return;
        }
        JSONObject json = new JSONObject(result.resultData);
        if (kind == 1) {
            activity.handleTestCount(json);
            return;
        }
        // Any kind other than 1 reads the recommend array; a missing key or field throws
        // JSONException out of accept.
        JSONArray users = json.getJSONArray("recommend");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            // Example: an entry with url u and userseqid 7 maps u to 7 in the item map and appends
            // a message with content u, type 3 and who 1. Those are the position + 1 values of
            // Photo and Sera.
            activity.getItemMap().put(user.getString("url"), user.getInt("userseqid"));
            ChatMessage message = new ChatMessage();
            message.setContent(user.getString("url"));
            message.setType(3);
            message.setWho(1);
            activity.appendMessage(message);
        }
    }

    /** The room as the chat list shows it, made when this device has none yet. */
    @Override
    public void execute(Realm realm) {
        // max returns null on an empty table, so the first room gets id 1; otherwise the id is one
        // past the largest, so 4 gives 5.
        Number maxId = realm.where(ChatRoom.class).max("id");
        ChatRoom room = realm.createObject(ChatRoom.class, maxId == null ? 1L : maxId.longValue() + 1L);
        UserInfo partner = activity.matchUser;
        room.setRoomId(activity.roomId);
        // Without a match user, the room keeps only its id and room id.
        if (partner != null) {
            room.userSeqId = partner.userSeqId;
            room.setUserName(partner.username);
            room.setNickname(partner.username);
            room.setProfileImage(partner.url);
        }
    }

    @Override
    public void run() {
        Log.d("StompClient", "Joined room " + activity.roomId);
        if (activity.getAdapter() != null) {
            activity.getAdapter().notifyDataSetChanged();
        }
    }
}
