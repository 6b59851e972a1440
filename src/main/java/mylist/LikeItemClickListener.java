/*
 * Routes a tap on a like row according to the fragment's deleteMode flag. In delete mode it shows
 * a cancel/OK confirmation whose OK runs LikeDeleteConfirmListener for this holder; otherwise it
 * passes the row's JSON to the delegate's onLikeProfileClicked.
 */
package mylist;

import android.view.View;

import com.dorredor.faceting.R;

import dialogs.CancelClickListener;

import org.json.JSONObject;

public final class LikeItemClickListener implements View.OnClickListener {

    public final MyListLikeFragment fragment;
    public final JSONObject likeJson;
    public final MyListLikeFragment.LikeListAdapter.LikeViewHolder viewHolder;

    public LikeItemClickListener(MyListLikeFragment fragment, JSONObject likeJson, MyListLikeFragment.LikeListAdapter.LikeViewHolder viewHolder) {
        this.fragment = fragment;
        this.likeJson = likeJson;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        if (this.fragment.deleteMode) {
            // The holder, not likeJson, goes to the confirm listener, so the entry is looked up
            // again by position when OK is pressed.
            this.fragment.showResourceAlert( R.string.my_list_like_delete_title, R.string.my_list_like_delete_msg,
                    R.string.cancel, R.string.ok, new CancelClickListener(fragment, 2),
                    new LikeDeleteConfirmListener(this.fragment, this.viewHolder));
        } else {
            MyListLikeFragment likeFragment = this.fragment;
            likeFragment.getDelegate().onLikeProfileClicked(this.likeJson);
        }
    }
}
