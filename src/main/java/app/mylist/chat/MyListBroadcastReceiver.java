/*
 * On any broadcast it refreshes the activity's badges, and when the visible page is the chat list
 * it also reloads the room list.
 */
package app.mylist.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.dorredor.faceting.R;
import com.dorredor.faceting.myList.MyListActivity;

import mylist.ChattingListFragment;

public final class MyListBroadcastReceiver extends BroadcastReceiver {
    public final MyListActivity activity;

    public MyListBroadcastReceiver(MyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The pager's current index picks the fragment from the adapter's list, so the two must
        // keep the same order.
        Object fragment = activity.getMenuListAdapter().fragments.get(
                ((ViewPager) activity.findCachedView(R.id.my_list_pager)).getCurrentItem()
        );

        activity.refreshBadge();

        if (fragment instanceof ChattingListFragment) {
            activity.loadRoomList(activity.getRoomOrder());
        }
    }
}
