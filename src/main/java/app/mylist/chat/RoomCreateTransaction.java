package app.mylist.chat;

import androidx.fragment.app.p0_2;

import com.dorredor.faceting.myList.MyListActivity;

import io.realm.o_2;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

import types.ContentTypeHelper;

/** 새 방을 만들고 방 정보와 최근 메시지를 채운다. */
public final class RoomCreateTransaction implements o_2.a_2 {
    public final MyListActivity activity;
    public final String roomId;
    public final String userName;
    public final JSONObject json;
    public final int unreadCount;
    public final int badgeCount;

    public RoomCreateTransaction(MyListActivity activity, String roomId, String userName, JSONObject json,
                                 int unreadCount, int badgeCount) {
        this.activity = activity;
        this.roomId = roomId;
        this.userName = userName;
        this.json = json;
        this.unreadCount = unreadCount;
        this.badgeCount = badgeCount;
    }

    @Override
    public void e(o_2 realm) {
        try {
            MyListActivity a = activity;
            String roomId = this.roomId;
            String name = this.userName;
            JSONObject obj = this.json;
            int unread = this.unreadCount;
            int badge = this.badgeCount;

            // 가장 큰 id 다음 값으로 새 방을 만든다.
            Number maxId = a.getRealm().A(ChatRoom.class).h("id");
            Number newId = maxId == null ? (Number) Integer.valueOf(1)
                    : Long.valueOf(((Long) maxId).longValue() + 1L);
            // The row exists from here on. A later missing key throws after roomId and userName
            // are set.
            ChatRoom r = (ChatRoom) a.getRealm().r(newId);

            r.setRoomId(roomId);

            r.setUserName(name);

            r.setProfileImage(obj.getString("profileImage"));
            r.setNickname(name);
            // Unread count is set only when a room is created; the update transactions never touch
            // it.
            r.setUnreadCount(unread);
            r.setBadgeCount(badge);

            // lastMsgType 문자열에 해당하는 메시지 타입을 찾는다.
            int msgType = 0;
            // First match against "lastMsgType" wins; no match keeps the default type.
            for (int type : ContentTypeHelper.values(4)) {
                if (Intrinsics.areEqual(p0_2.k(type), obj.getString("lastMsgType"))) {
                    msgType = type;
                    break;
                }
            }

            if (msgType != 0) {
                r.setLastMsgType(p0_2.k(msgType));
            }

            String lastMsg;
            // Type 4 gives the second status and an empty preview; any other type reads "lastMsg".
            if (msgType != 0 && msgType == 4) {
                r.setRoomStatus("0001060302");
                lastMsg = "";
            } else {
                r.setRoomStatus("0001060301");
                lastMsg = obj.getString("lastMsg");
            }

            r.setLastMessage(lastMsg);
            // Both dates come from the same "lastMsgTime" string, so a new room starts with equal
            // times.
            r.setLastMsgTime(a.parseDate(obj.getString("lastMsgTime")));
            r.setModifiedTime(a.parseDate(obj.getString("lastMsgTime")));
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
