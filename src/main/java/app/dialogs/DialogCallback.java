/*
 * On click the dialog closes first, then the target, cast to ProfileActivity, opens the chat room.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.dorredor.faceting.user.ProfileActivity;

/**
 * The "start chatting" button of the match alert on a profile (kind 2): the alert closes and the
 * chat room with the matched user opens.
 */
public final class DialogCallback implements DialogInterface.OnClickListener {
    /**
     * Typed as Object, but onClick casts it, so anything other than a ProfileActivity throws
     * ClassCastException.
     */
    public final Object target;
    public final int kind;

    public DialogCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((ProfileActivity) target).openChatRoom();
    }
}
