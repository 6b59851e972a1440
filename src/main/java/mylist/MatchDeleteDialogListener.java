/*
 * Dialog click handler that passes the match's userSeqId, fixed at construction, to the fragment's
 * match listener and then dismisses the dialog.
 */
package mylist;

import android.content.DialogInterface;

public final class MatchDeleteDialogListener implements DialogInterface.OnClickListener {
    public final MyListMatchFragment fragment;
    public final int userSeqId;

    public MatchDeleteDialogListener(MyListMatchFragment fragment, int userSeqId) {
        this.fragment = fragment;
        this.userSeqId = userSeqId;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // getDelegate throws IllegalStateException if onAttach never stored a listener.
        this.fragment.getDelegate().onMatchDeleted(this.userSeqId);
        dialogInterface.dismiss();
    }
}
