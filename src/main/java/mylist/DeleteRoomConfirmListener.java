/*
 * Handles the OK button of the chat delete dialog. It looks up the room at the swiped holder's
 * current adapter position, hands that room to the fragment's listener for deletion, then
 * dismisses the dialog. A null rooms or null element skips the deletion, but the dialog still
 * closes.
 */
package mylist;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import app.mylist.chat.ChatRoom;

import io.realm.RealmResults;

public final class DeleteRoomConfirmListener implements DialogInterface.OnClickListener {
    public final ChattingListFragment fragment;
    public final RecyclerView.ViewHolder viewHolder;

    public DeleteRoomConfirmListener(ChattingListFragment fragment, RecyclerView.ViewHolder viewHolder) {
        this.fragment = fragment;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ChattingListFragment fragment = this.fragment;
        RecyclerView.ViewHolder viewHolder = this.viewHolder;

        int pos = viewHolder.getAdapterPosition();

        RealmResults rooms = fragment.rooms;

        if (rooms != null) {
            ChatRoom room = (ChatRoom)rooms.get(pos);

            if (room != null) {
                fragment.getDelegate().deleteRoom(room);
            }
        }

        dialog.dismiss();
    }
}
