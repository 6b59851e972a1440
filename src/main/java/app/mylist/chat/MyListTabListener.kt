/*
 * Styles the custom tab views of the my-list screen and, on each selection, moves the pager and
 * reloads the list behind the chosen page. Unselected tabs get normal 12sp text and selected tabs
 * get bold 16sp. The fragment on the new page decides which of the activity's load calls runs,
 * using the activity's stored order for that list. An active edit mode is reset afterwards.
 */
package app.mylist.chat

import android.graphics.Typeface
import android.util.TypedValue
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dorredor.faceting.R
import com.dorredor.faceting.myList.MyListActivity
import mylist.ChattingListFragment
import mylist.MyListLikeFragment
import mylist.MyListMatchFragment

class MyListTabListener(private val activity: MyListActivity) : TabLayout.OnTabSelectedListener {
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        val view = tab?.customView
        // Only a RelativeLayout custom view is styled, and its first child must be a TextView or
        // the cast throws.
        if (view != null && view is RelativeLayout) {
            val customTextView = view.getChildAt(0) as TextView
            customTextView.setTypeface(null, Typeface.NORMAL)
            customTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let { t ->
            t.customView?.let { cv ->
                if (cv is RelativeLayout) {
                    val customTextView = cv.getChildAt(0) as TextView
                    customTextView.setTypeface(null, Typeface.BOLD)
                    customTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                }
            }
        }

        (activity.findCachedView(R.id.my_list_pager) as ViewPager).currentItem = tab?.position ?: 0
        // The fragment is read at the pager item just set, so tab position 2 loads whatever
        // fragment sits at index 2 of the adapter list; a null tab falls back to page 0.
        val fragment = activity.menuListAdapter.fragments[(activity.findCachedView(R.id.my_list_pager) as ViewPager).currentItem]
        when (fragment) {
            is ChattingListFragment -> activity.loadRoomList(activity.roomOrder)
            is MyListMatchFragment -> activity.loadMatchList(activity.matchOrder)
            is MyListLikeFragment -> activity.loadLikeList(activity.likeOrder)
            else -> return
        }

        // Reached only when one of the three list types matched, since the else branch returns
        // first.
        activity.let {
            if (it.editMode)
                it.resetEditMode()
        }
    }
}
