/*
 * A click first dismisses the alert, then starts MyListActivity from the deck activity held here;
 * the deck activity is not finished, so it stays on the back stack beneath the chat rooms.
 */
package dialog;

import android.content.DialogInterface;
import android.content.Intent;

import com.dorredor.faceting.draviTia.DraviTiaActivity;
import com.dorredor.faceting.myList.MyListActivity;

/**
 * The "start chatting" button of the deck's match alert (kind 0): the alert closes and the chat
 * rooms open, where the new match's room is.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final DraviTiaActivity activity;
    public final int kind;

    public DialogClickListener(DraviTiaActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, MyListActivity.class));
    }
}
