/*
 * Opens the chat room shown at a fixed list position. It reads the room at that index of the
 * fragment's rooms and passes its userSeqId and room id to the listener's openRoom.
 */
package mylist;

import android.view.View;

import app.mylist.chat.ChatRoom;

import io.realm.RealmResults;

public final class RoomClickListener implements View.OnClickListener {
    public final ChattingListFragment fragment;
    public final int position;

    public RoomClickListener(ChattingListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        ChattingListFragment fragment = this.fragment;
        int position = this.position;
        // The listener is read first, so a missing listener throws before rooms is touched.
        ChattingListFragment.ChattingListener listener = fragment.getDelegate();
        RealmResults rooms = fragment.rooms;

        // Both values stay null when rooms is null or has no room at the position, and openRoom is
        // still called with them.
        Integer userSeqId = null;
        ChatRoom room;

        if (rooms != null && (room = (ChatRoom)rooms.get(position)) != null) {
            userSeqId = room.userSeqId;
        }
        String roomId = null;

        RealmResults rooms_ = fragment.rooms;

        if (rooms_ != null){
            ChatRoom room_ = (ChatRoom) rooms_.get(position);

            if (room_ != null) {
                roomId = room_.getRoomId();
            }

        }

        listener.openRoom(userSeqId, roomId);
    }
}
