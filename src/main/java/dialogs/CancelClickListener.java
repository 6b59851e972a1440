/*
 * Holds the fragment as a plain Object and decides by kind. Only kind 1 casts it to the
 * chatting-list fragment, fetches the list from its view cache and makes the adapter redraw every
 * row, which brings the swiped row back. Every kind then dismisses the dialog.
 */
package dialogs;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.dorredor.faceting.R;

import mylist.ChattingListFragment;

/**
 * The cancel button of a delete question: the dialog closes, and a chat-list row that was swiped
 * away for it (kind 1) is drawn again. Kind 2 is the like list, where nothing moved.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final Object fragment;
    public final int kind;

    public CancelClickListener(Object fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            RecyclerView list = (RecyclerView) ((ChattingListFragment) fragment).findCachedView(R.id.my_list_chatting_list);
            list.getAdapter().notifyDataSetChanged();
        }
        dialog.dismiss();
    }
}
