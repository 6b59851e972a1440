/*
 * Restyles tab labels and keeps the billing pager and its price data in step with the selected
 * tab. On selection, a tab whose custom view is a TextView gets a bold, larger label, the pager at
 * billing_pager moves to that tab's position, and the activity's SKU detail lists feed that page.
 * Unselecting a tab restores the normal label style.
 */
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

/**
 * The activity supplies the cached pager view, the pager adapter with its fragments, and the three
 * SKU detail lists.
 */
class BillingTabListener(val activity: BillingActivity) : TabLayout.OnTabSelectedListener {

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    /**
     * Tabs without a TextView custom view are left unstyled here and in onTabSelected.
     */
    override fun onTabUnselected(tab: TabLayout.Tab) {
        val tabView = tab.customView
        if(tabView != null && tabView is TextView) {
            val tb: TextView = tabView as TextView
            tb.setTypeface(null, Typeface.NORMAL)
            tb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        if(tab != null) {
            val tabView = tab.customView
            if (tabView != null && tabView is TextView) {
                val tb: TextView = tabView as TextView
                // Bold 16sp here pairs with normal 12sp in onTabUnselected, so change both
                // together.
                tb.setTypeface(null, Typeface.BOLD)
                tb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            }
        }
        (activity.findCachedView(R.id.billing_pager) as ViewPager).setCurrentItem(tab?.position ?: 0)
        // Positions other than 0, 1 and 2 change only the label and pager, not any prices.
        when (tab!!.position) {
            0 -> {
                // The pool tab's prices are pushed on every selection, unlike tabs 1 and 2.
                activity.menuListAdapter.updatePoolPrices(activity.draviTiaSkuDetails)
            }
            1 -> {
                val list = activity.matchSkuDetails
                // The fragment at this tab's position must be a MatchBillingFragment, or this cast
                // throws ClassCastException.
                val frag = activity.menuListAdapter.fragments[tab.position] as MatchBillingFragment
                // Fill the list only once, on the first visit of the tab
                if (frag.priceList.isEmpty()) {
                    frag.priceList.addAll(list)
                    frag.priceListAdapter.notifyDataSetChanged()
                }
            }
            2 -> {
                val list = activity.niceSkuDetails
                val frag = activity.menuListAdapter.fragments[tab.position] as NiceBillingFragment
                // Once the list holds items, later changes to niceSkuDetails do not reach this
                // fragment through this listener.
                if (frag.priceList.isEmpty()) {
                    frag.priceList.addAll(list)
                    frag.priceListAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
