package app.mylist.chat;

import api.ResultData;

import app.callback.CallbackDispatcher;
import app.chatting.ChatMessage;

import com.dorredor.faceting.myList.MyListActivity;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import io.reactivex.rxjava3.functions.Consumer;

import org.json.JSONException;

/** 요청이 성공하면 해당 방과 메시지를 처리하고 목록을 다시 불러온다. */
public final class RoomListCallback implements Consumer<Object> {
    public final MyListActivity activity;
    public final int userId;

    public RoomListCallback(MyListActivity activity, int userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void accept(Object result) throws JSONException {
        ResultData res = (ResultData) result;

        if (res.statusCode == 200) {
            // Only one room is matched, by the user id and the first status, and removed if found.
            // Rooms in the second status stay.
            RealmQuery<ChatRoom> roomQuery = activity.getRealm().where(ChatRoom.class);
            roomQuery.equalTo("userSeqId", userId);
            roomQuery.equalTo("roomStatus", "0001060301");
            ChatRoom target = roomQuery.findFirst();
            String roomId = target != null ? target.getRoomId() : null;
            if (target != null) activity.getRealm().executeTransaction(realm -> target.deleteFromRealm());

            // Messages belong to a user's room through its room id.
            RealmQuery<ChatMessage> chatQuery = activity.getRealm().where(ChatMessage.class);
            chatQuery.equalTo("roomId", roomId);

            // Every stored message of that room is passed to CallbackDispatcher with 15.
            RealmResults<ChatMessage> results = chatQuery.findAll();
            activity.getRealm().executeTransaction(new CallbackDispatcher(results, 15));

            // Reload happens only on 200, after the removal and dispatch above; the match page
            // drops the deleted match.
            activity.loadRoomList(activity.getRoomOrder());
            activity.loadMatchList(activity.getMatchOrder());
        } else {
            activity.showResultError(res);
        }
    }
}
