/*
 * Runs the in-app purchase screen: three product pages in a tabbed pager, a Play Billing
 * connection through BillingManager, and server calls for product data and receipts. onCreate
 * builds the toolbar and tabs, attaches the adapter, shows a progress dialog and sends one product
 * request for each product type. Product choices from each page go straight to
 * billingManager.purchase. saveReceipt posts a purchase's receipt using the product JSON stored in
 * receiptsByProductId. Every Rx request is added to disposables, which onDestroy disposes before
 * closing the billing connection.
 */
package com.dorredor.faceting.billing

import io.reactivex.rxjava3.disposables.CompositeDisposable

import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import android.content.ContentValues
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.callback.DispatchRunnable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.material.tabs.TabLayout
import com.dorredor.faceting.R
import com.dorredor.faceting.common.AtLastActivity
import app.billing.BillingManager
import app.billing.BillingTabListener
import app.callback.MultiCallback
import app.callback.PairedCallback
import app.callback.ResultHandler
import api.ChattingApi
import api.ApiEndpoint
import api.HttpMethod
import api.PoolEventType as ProductType
import billing.DraviTiaBillingFragment
import billing.MatchBillingFragment
import billing.NiceBillingFragment
import org.json.JSONObject

class BillingActivity : AtLastActivity(), DraviTiaBillingFragment.OnDraviTiaBillingListener, MatchBillingFragment.OnMatchBillingListener
        , NiceBillingFragment.OnNiceBillingListener, BillingManager.Listener {
    private lateinit var menuList : Array<String>
    lateinit var menuListAdapter: MenuListAdapter
    lateinit var billingManager: BillingManager

    @JvmField val niceSkuDetails = ArrayList<SkuDetails>()
    @JvmField val matchSkuDetails = ArrayList<SkuDetails>()
    @JvmField val draviTiaSkuDetails = ArrayList<SkuDetails>()

    // Product JSON keyed by SKU
    @JvmField val receiptsByProductId = LinkedHashMap<String, Any>()

    // Holds every request subscription started here, so onDestroy can cancel those still running.
    private val disposables = CompositeDisposable()

    // Creates the three pages once, and their list order is the page order the tabs are synced to.
    inner class MenuListAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        val fragments = ArrayList<Fragment>()

        init {
            fragments.add(DraviTiaBillingFragment())
            fragments.add(MatchBillingFragment())
            fragments.add(NiceBillingFragment())
        }

        // The page count follows menuList, so more than three menu entries would make getItem index
        // past the fragment list.
        override fun getCount(): Int {
            return menuList.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        // Dismisses the progress dialog shown in onCreate and fills the first page's price list
        // only while it is still empty, so repeated results do not add duplicate rows.
        fun updatePoolPrices(poolList: List<SkuDetails>) {
            dismissDialogFragment()
            val fragment = fragments[0] as DraviTiaBillingFragment
            if (fragment.priceList.isEmpty()) {
                fragment.priceList.addAll(poolList)
                fragment.priceListAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so content can draw under the status bar; the toolbar then
        // gets a top margin equal to the status bar height to stay below it.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_billing)
        supportActionBar?.hide()

        run {
            (findCachedView(R.id.billing_toolbar) as FrameLayout).run {
                val toolbarLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                val statusBarHeightKey = "status_bar_height"
                val statusBarHeightResource = "dimen"
                val android = "android"
                val statusBarHeight = this@BillingActivity.resources.getIdentifier(statusBarHeightKey, statusBarHeightResource, android)
                // getIdentifier returns 0 when the resource is absent, which leaves the toolbar
                // with no margin.
                if (statusBarHeight > 0) {
                    toolbarLayoutParams.topMargin = this@BillingActivity.resources.getDimension(statusBarHeight).toInt()
                }
                layoutParams = toolbarLayoutParams
            }

            (findCachedView(R.id.toolbar_image_left) as ImageButton).run {
                setImageResource(R.drawable.ic_billing_back)
            }

            (findCachedView(R.id.toolbar_image_title) as TextView).run {
                text = getString(R.string.menu_billing)
                setTextColor(ContextCompat.getColor(this@BillingActivity, android.R.color.white))
            }

            (findCachedView(R.id.toolbar_image_left) as ImageButton).post(DispatchRunnable(this@BillingActivity, (findCachedView(R.id.toolbar_image_left) as ImageButton).parent, 5))

            (findCachedView(R.id.toolbar_image_left) as ImageButton).setOnClickListener {
                finish()
            }
        }

        // Must be set here because onResume, which runs after onCreate, and onDestroy both read
        // it.
        billingManager = BillingManager(this, this)

        menuList = resources.getStringArray(R.array.billing_menus)

        // One tab per string in the billing_menus array; the adapter's page count also comes from
        // this array.
        for (menu in menuList) {
            (findCachedView(R.id.billing_tab) as TabLayout).addTab((findCachedView(R.id.billing_tab) as TabLayout).newTab().apply {
                text = menu
            })
        }

        // Customize Tab
        (findCachedView(R.id.billing_tab) as TabLayout).let {
            for (i in 0 until it.tabCount) {
                it.getTabAt(i)?.let { tab ->
                    tab.customView = TextView(this).apply {
                        setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                        setTextColor(Color.WHITE)
                        text = tab.text
                        if (i == 0) {
                            setTypeface(null, Typeface.BOLD)
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                        } else
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                    }
                }
            }
        }

        supportFragmentManager.run {
            menuListAdapter = MenuListAdapter(this)
            (findCachedView(R.id.billing_pager) as ViewPager).run {
                adapter = menuListAdapter
            }
            (findCachedView(R.id.billing_pager) as ViewPager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findCachedView(R.id.billing_tab) as TabLayout))
            (findCachedView(R.id.billing_tab) as TabLayout).addOnTabSelectedListener(BillingTabListener(this@BillingActivity))
        }

        // Shown before the product requests go out; updatePoolPrices dismisses it.
        showDialogFragment()

        // Request product info for every product type
        for (productType in ProductType.values()) {
            val errCallback = MultiCallback(productType, this@BillingActivity, 2)
            val path = ApiEndpoint.PayProduct
            val headers = ContentValues().apply {
                put("productcode", productType.code)
                put("paytype", "0010030100")
            }

            // Each product type sends its code in the productcode header of a GET to the
            // PayProduct endpoint, and results are observed on the main thread so the callbacks
            // can update views.
            val disposable = ChattingApi.createRequest(this@BillingActivity,
                path, HttpMethod.GET, headers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PairedCallback(this@BillingActivity, errCallback, 3))
            disposables.add(disposable)
        }
    }

    // Pending requests are disposed first so their callbacks stop, and the billing connection is
    // ended only if the client reports it is ready.
    override fun onDestroy() {
        disposables.dispose()
        if (billingManager.getClient().isReady()) {
            billingManager.getClient().endConnection()
        }
        super.onDestroy()
    }

    // Looks a view up once and caches it. A null result is not cached, so an id missing from the
    // layout is searched for again on every call.
    override fun findCachedView(res: Int): View? {
        var v = viewCache[res]
        if (v == null) {
            v = findViewById(res)
            if (v != null)
                viewCache[res] = v
        }
        return v
    }

    // Initialised at construction, before onCreate, so findCachedView can use it even though it is
    // declared after that method.
    private var viewCache = LinkedHashMap<Int, View?>()

    // A null message falls back to the generic unknown-error string.
    override fun showErrorMessage(msg: String?) {
        showError(msg ?: getString(R.string.unknown))
    }

    override fun onResume() {
        super.onResume()

        // Re-query purchases when the billing manager is in state 0
        if (billingManager.state == 0) billingManager.queryPurchases()
    }

    // Only a purchase whose first SKU has product JSON in receiptsByProductId is sent, and any
    // other purchase is ignored. The stored value must be a JSONObject with an integer productid,
    // or the cast or getInt throws.
    override fun saveReceipt(purchase: Purchase) {
        receiptsByProductId[purchase.skus.first()]?.let { skuDetails ->
            val receiptData = skuDetails as JSONObject
            // Collects the purchase fields into a JSON string, which is sent in the receipt header
            // alongside the server's own product id.
            val recipt = JSONObject().apply {
                put("orderId", purchase.orderId)
                put("purchaseToken", purchase.purchaseToken)
                put("packageName", purchase.packageName)
                put("productId", purchase.skus.first())
                put("purchaseTime", purchase.purchaseTime)
                put("purchaseState", purchase.purchaseState)
            }

            val path = ApiEndpoint.Payment
            val headers = ContentValues().apply {
                put("productid", receiptData.getInt("productid"))
                put("paytype", "0010030100")
                put("receipt", recipt.toString())
            }

            val disposable = ChattingApi.createRequest(this@BillingActivity,
                path, HttpMethod.POST, headers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResultHandler(this@BillingActivity, 6))
            disposables.add(disposable)
        }
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>) {

    }

    // onProductSelected, onProductSelected2 and onProductSelected3 come from the three page
    // listener interfaces, and all of them start a purchase the same way.
    override fun onProductSelected(skuDetails: SkuDetails) {
        billingManager.purchase(skuDetails)
    }

    override fun onBillingSetupFinished() {

    }

    override fun onProductSelected2(skuDetails: SkuDetails) {
        billingManager.purchase(skuDetails)
    }

    override fun onProductSelected3(skuDetails: SkuDetails) {
        billingManager.purchase(skuDetails)
    }
}
