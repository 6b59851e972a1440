/*
 * Realm transaction that writes a room's latest message, type and status, along with its name,
 * image, counts and message time, from server JSON.
 */
package app.mylist.chat;

import com.dorredor.faceting.myList.MyListActivity;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

import app.chatting.ContentType;
import util.ContentTypeHelper;

import java.util.Objects;

/** 해당 방의 최근 메시지와 프로필 정보를 갱신한다. */
public final class RoomMessageUpdate implements Realm.Transaction {
    public final ChatRoom room;
    public final JSONObject json;
    public final String userName;
    public final int badgeCount;
    public final MyListActivity activity;

    public RoomMessageUpdate(ChatRoom room, JSONObject json, String userName, int badgeCount, MyListActivity activity) {
        this.room = room;
        this.json = json;
        this.userName = userName;
        this.badgeCount = badgeCount;
        this.activity = activity;
    }

    @Override
    public void execute(Realm realm) {
        try {
            // lastMsgType 문자열에 해당하는 메시지 타입을 찾는다.
            int msgType = 0;
            // Each value is a 1-based index into ContentType. The first whose code equals
            // lastMsgType wins, and with no match msgType stays 0 and the room keeps its old
            // lastMsgType.
            for (int type : ContentTypeHelper.values(4)) {
                if (Objects.equals(ContentType.values()[type - 1].code, json.getString("lastMsgType"))) {
                    msgType = type;
                    break;
                }
            }

            if (msgType != 0) {
                room.setLastMsgType(ContentType.values()[msgType - 1].code);
            }

            String lastMsg;
            // Type 4 sets the second status and clears the message without reading lastMsg, while
            // every other type, 0 included, reads it.
            if (msgType == 4) {
                room.setRoomStatus("0001060302");
                lastMsg = "";
            } else {
                room.setRoomStatus("0001060301");
                lastMsg = json.getString("lastMsg");
            }

            room.setLastMessage(lastMsg);
            room.setUserName(userName);
            room.setProfileImage(json.getString("profileImage"));
            room.setNickname(userName);
            room.setBadgeCount(badgeCount);
            room.setUnreadCount(badgeCount);
            // Unlike RoomCreateTransaction, this step leaves modifiedTime untouched.
            room.setLastMsgTime(activity.parseDate(json.getString("lastMsgTime")));
        } catch (JSONException e) {
            // A missing key aborts execute; when this runs through executeTransaction, Realm
            // cancels the write, so the setters above do not persist.
            throw rethrow(e);
        }
    }

    // 검사 예외를 선언 없이 그대로 다시 던진다.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
