package app.mylist.chat;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

/** 해당 방의 프로필 정보를 변경한다. */
public final class RoomProfileUpdate implements Realm.Transaction {
    public final ChatRoom room;
    public final String userName;
    public final JSONObject json;
    public final int badgeCount;

    public RoomProfileUpdate(ChatRoom room, String userName, JSONObject json, int badgeCount) {
        this.room = room;
        this.userName = userName;
        this.json = json;
        this.badgeCount = badgeCount;
    }

    @Override
    public void execute(Realm realm) {
        try {
            room.setUserName(userName);
            // If "profileImage" is missing, this throws after userName is already written.
            room.setProfileImage(json.getString("profileImage"));
            room.setNickname(userName);
            room.setBadgeCount(badgeCount);
            room.setUnreadCount(badgeCount);
        } catch (JSONException e) {
            // execute cannot declare JSONException, so it is rethrown unchecked as is.
            throw rethrow(e);
        }
    }

    // 검사 예외를 선언 없이 그대로 다시 던진다.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
