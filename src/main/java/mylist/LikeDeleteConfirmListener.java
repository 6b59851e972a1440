/*
 * Handles the OK button of the like-delete dialog. It reads the JSON entry at the holder's current
 * adapter position from the fragment's likeList, takes its "userseqid" integer and passes it to
 * the delegate's onLikeAdded, then dismisses the dialog.
 */
package mylist;

import android.content.DialogInterface;

import org.json.JSONObject;

public final class LikeDeleteConfirmListener implements DialogInterface.OnClickListener {

    public final MyListLikeFragment fragment;
    public final MyListLikeFragment.LikeListAdapter.LikeViewHolder viewHolder;

    public LikeDeleteConfirmListener(MyListLikeFragment fragment, MyListLikeFragment.LikeListAdapter.LikeViewHolder viewHolder) {
        this.fragment = fragment;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            int position = viewHolder.getAdapterPosition();
            JSONObject like = (JSONObject) this.fragment.likeList.get(position);
            int userSeqId = like.getInt("userseqid");
            this.fragment.getDelegate().onLikeAdded(userSeqId);
            dialog.dismiss();
        } catch (Throwable thrown) {
            // Any failure, including JSONException from getInt, propagates unchanged; because
            // dismiss is skipped, the dialog then stays open.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
