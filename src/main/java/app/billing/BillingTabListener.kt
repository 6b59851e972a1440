package app.billing

import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView
import billing.MatchBillingFragment
import billing.NiceBillingFragment
import com.google.android.material.tabs.TabLayout
import com.dorredor.faceting.R
import com.dorredor.faceting.billing.BillingActivity
import androidx.viewpager.widget.ViewPager

class BillingTabListener(val activity: BillingActivity) : TabLayout.d {

    override fun a() {}

    override fun b(tab: TabLayout.g) {
        val tabView = tab.e
        // Views other than TextView are left unstyled.
        if(tabView != null && tabView is TextView) {
            val tb: TextView = tabView as TextView
            tb.setTypeface(null, Typeface.NORMAL)
            tb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
    }

    override fun c(tab: TabLayout.g?) {
        if(tab != null) {
            val tabView = tab.e
            if (tabView != null && tabView is TextView) {
                val tb: TextView = tabView as TextView
                // Bold 16sp here pairs with normal 12sp in b, so change both together.
                tb.setTypeface(null, Typeface.BOLD)
                tb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            }
        }
        activity.findCachedView<ViewPager>(R.id.billing_pager).setCurrentItem(tab?.d ?: 0)
        when (tab!!.d) {
            0 -> {
                // Unlike cases 1 and 2, prices here are pushed on every call.
                activity.menuListAdapter.updatePoolPrices(activity.poolList)
            }
            1 -> {
                val list = activity.matchList
                // The fragment at index d must be a MatchBillingFragment, or this cast throws
                // ClassCastException.
                val frag = activity.menuListAdapter.fragments[tab.d] as MatchBillingFragment
                // Fill the list only once, on the first visit of the tab
                if (frag.matchPriceList.isEmpty()) {
                    frag.matchPriceList.addAll(list)
                    frag.matchPriceListAdapter.notifyDataSetChanged()
                }
            }
            2 -> {
                val list = activity.niceList
                val frag = activity.menuListAdapter.fragments[tab.d] as NiceBillingFragment
                // The list is filled only while empty, so later changes to niceList never reach
                // it.
                if (frag.nicePriceList.isEmpty()) {
                    frag.nicePriceList.addAll(list)
                    frag.nicePriceListAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
