package app.mylist.chat;

import com.dorredor.faceting.myList.MyListActivity;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

import app.chatting.ContentType;
import util.ContentTypeHelper;

import java.util.Objects;

/** 새 방을 만들고 방 정보와 최근 메시지를 채운다. */
public final class RoomCreateTransaction implements Realm.Transaction {
    public final MyListActivity activity;
    public final String roomId;
    public final String userName;
    public final JSONObject json;
    public final int userSeqId;
    public final int unreadCount;

    public RoomCreateTransaction(MyListActivity activity, String roomId, String userName, JSONObject json,
                                 int userSeqId, int unreadCount) {
        this.activity = activity;
        this.roomId = roomId;
        this.userName = userName;
        this.json = json;
        this.userSeqId = userSeqId;
        this.unreadCount = unreadCount;
    }

    @Override
    public void execute(Realm realm) {
        try {
            // 가장 큰 id 다음 값으로 새 방을 만든다.
            Number maxId = activity.getRealm().where(ChatRoom.class).max("id");
            // The cast keeps the first id an Integer; without it both branches would unbox to long.
            Number newId = maxId == null ? (Number) Integer.valueOf(1)
                    : Long.valueOf(((Long) maxId).longValue() + 1L);
            // The row exists from here on. A later missing key throws after roomId and userName
            // are set.
            ChatRoom room = activity.getRealm().createObject(ChatRoom.class, newId);

            room.setRoomId(roomId);

            room.setUserName(userName);

            room.setProfileImage(json.getString("profileImage"));
            room.setNickname(userName);
            // The server's unread count is both the row's dot and its badge.
            room.userSeqId = userSeqId;
            room.setUnreadCount(unreadCount);
            room.setBadgeCount(unreadCount);

            // lastMsgType 문자열에 해당하는 메시지 타입을 찾는다.
            int msgType = 0;
            // First match against "lastMsgType" wins; no match keeps the default type.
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
            // Type 4 gives the second status and an empty preview; any other type reads "lastMsg".
            if (msgType == 4) {
                room.setRoomStatus("0001060302");
                lastMsg = "";
            } else {
                room.setRoomStatus("0001060301");
                lastMsg = json.getString("lastMsg");
            }

            room.setLastMessage(lastMsg);
            // Both dates come from the same "lastMsgTime" string, so a new room starts with equal
            // times.
            room.setLastMsgTime(activity.parseDate(json.getString("lastMsgTime")));
            room.setModifiedTime(activity.parseDate(json.getString("lastMsgTime")));
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    // 검사 예외를 선언 없이 그대로 다시 던진다.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
