/*
 * Shows one of four small menus, chosen by the AlertMenu value in the "menuType" intent extra, and
 * swaps fragments in menu_container as the user drills down (profile to delete matching, report to
 * an extra-reason form). Most choices hand the launching intent back to the caller through
 * setResult(RESULT_OK) with extra values added, then finish. Report choices and profile match
 * deletion send network requests instead: these run on the io scheduler, deliver results on the
 * main thread, and are held in disposables, which is cleared in onDestroy. userInfo, read from the
 * intent, supplies the target user's id, name and pair status.
 */
package com.dorredor.faceting.menu

import android.app.Activity
import android.content.ContentValues
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import api.ApiEndpoint
import api.BodyFormat
import api.ChattingApi
import api.HttpMethod
import api.SortOrder
import com.dorredor.faceting.R
import com.dorredor.faceting.common.AtLastActivity
import app.listeners.UserInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.menu.fragments.ChattingMenuFragment
import app.menu.fragments.DeleteMatchingFragment
import app.menu.fragments.EtcReportFragment
import app.menu.fragments.MyListMenuFragment
import app.menu.fragments.ProfileMenuFragment
import app.menu.fragments.ReportMenuFragment
import app.menu.fragments.SeraMenuFragment
import sa.ApiRequest
import app.callback.ResultCallback
import io.reactivex.rxjava3.core.Observable
import app.transport.TaskHandler

class MenuActivity : AtLastActivity(), ProfileMenuFragment.ProfileMenuListener, DeleteMatchingFragment.DeleteMatchingListener, ReportMenuFragment.ReportMenuListener, EtcReportFragment.EtcReportListener, SeraMenuFragment.SeraMenuListener, ChattingMenuFragment.OnChattingMenuListener, MyListMenuFragment.MyListMenuListener {
    companion object {
        const val defaultCode = 0
    }

    /**
     * Passed in as the "menuType" extra. onCreate uses it to pick the first fragment, and
     * onDeleteMatchingConfirmed checks it for Profile.
     */
    enum class AlertMenu {
        Profile,
        Sera,
        Chatting,
        MyList
    }

    private val disposables = CompositeDisposable()
    var userInfo: UserInfo? = null

    /**
     * Sends rtype 1 or 2 for the fixed choices and 3 with the typed reason. "etc" is added only
     * when the text is non-null. The response goes to ResultCallback with this activity.
     */
    private fun postReport(rtype: Int, etcReportText: String?) {
        val param = ContentValues()
        param.put("opseqid", userInfo?.userSeqId)
        param.put("rtype", rtype.toString())
        etcReportText?.let {
            param.put("etc", it)
        }
        disposables.add(
            ChattingApi.createRequest(this, ApiEndpoint.ReportUser, HttpMethod.POST, param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResultCallback(this, 8))
        )
    }

    /**
     * Adds when the manager holds no fragments and replaces otherwise; this counts every fragment
     * in the manager, not only those in menu_container. Without a back stack entry, back
     * navigation leaves the activity rather than the previous menu.
     */
    private fun replaceMenuFragment(menuFragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        if (supportFragmentManager.fragments.size == 0) {
            fragmentTransaction.add(R.id.menu_container, menuFragment, null)
        } else {
            fragmentTransaction.replace(R.id.menu_container, menuFragment, null)
        }
        fragmentTransaction.commit()
    }

    /**
     * Falls back to "Unknown" when userInfo or its username is null.
     */
    override fun onDeleteFromMatching() {
        var userName: String? = userInfo?.let { it.username }

        val deleteMatchingFragment = DeleteMatchingFragment()

        if(userName == null) userName = "Unknown"
        val bundle = Bundle()
        bundle.putString("userName", userName)
        deleteMatchingFragment.arguments = bundle
        replaceMenuFragment(deleteMatchingFragment)
    }

    /**
     * Formats the target's userSeqId into the match path and sends a DELETE with a URL-encoded
     * body. The result goes to TaskHandler with this activity, and the activity is not finished
     * here.
     */
    fun onConfirmDeleteMatching() {
        val path = String.format("/api/v1.0/dating_pool/match/%d", userInfo?.userSeqId)
        val url = "https://www.server.example:11512" + path
        disposables.add(
            Observable.create(ApiRequest(this, null, HttpMethod.DELETE, url, BodyFormat.UrlEncoded))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TaskHandler(this, 11))
        )
    }

    fun onDeleteMatchingConfirmedFromList() {
        replaceMenuFragment(ReportMenuFragment())
    }

    /**
     * The window is set up before super.onCreate and setContentView, because requestFeature must
     * be called before content is added. The transparent background and no-limits flag let the
     * menu draw over the caller's screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window?.apply {
            setGravity(Gravity.TOP xor Gravity.CENTER_HORIZONTAL)
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)

        userInfo = intent.getSerializableExtra("userInfo") as UserInfo?
        when (intent.getSerializableExtra("menuType") as AlertMenu) {
            AlertMenu.Profile -> {
                // True only when pairStatus is 3; a null userInfo gives false.
                val isDelMatchingEnabled = (userInfo?.pairStatus == 3)
                val menuFragment = ProfileMenuFragment()
                val bundle = Bundle()
                bundle.putBoolean("isDelMatchingEnabled", isDelMatchingEnabled)
                menuFragment.arguments = bundle
                replaceMenuFragment(menuFragment)
            }
            AlertMenu.Sera -> {
                // Both Sera flags default to true when absent, while the chatting flag below
                // defaults to false.
                val isMoreTestAvailable = intent.getBooleanExtra("isMoreTestAvailable", true)
                val isShowAgainResultAvailable = intent.getBooleanExtra("isShowAgainResultAvailable", true)
                val menuFragment = SeraMenuFragment()
                val bundle = Bundle()
                bundle.putBoolean("isMoreTestAvailable", isMoreTestAvailable)
                bundle.putBoolean("isShowAgainResultAvailable", isShowAgainResultAvailable)
                menuFragment.arguments = bundle
                replaceMenuFragment(menuFragment)
            }
            AlertMenu.Chatting -> {
                val isNotifyIgnored = intent.getBooleanExtra("isNotifyIgnored", false)
                val menuFragment = ChattingMenuFragment()
                val bundle = Bundle()
                bundle.putBoolean("isNotifyIgnored", isNotifyIgnored)
                menuFragment.arguments = bundle
                replaceMenuFragment(menuFragment)
            }
            AlertMenu.MyList -> {
                val isDeleteAvailable = intent.getBooleanExtra("isDeleteAvailable", true)
                val menuFragment = MyListMenuFragment()
                val bundle = Bundle()
                bundle.putBoolean("isDeleteAvailable", isDeleteAvailable)
                menuFragment.arguments = bundle
                replaceMenuFragment(menuFragment)
            }
        }
    }

    override fun onDeleteMatchingConfirmed() {
        // The profile's menu awaits no result, so the match is deleted here.
        if (intent.getSerializableExtra("menuType") == AlertMenu.Profile) {
            onConfirmDeleteMatching()
            return
        }
        // For the other menus, the caller gets deleteRoom = true on the returned intent.
        intent.putExtra("deleteRoom", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The caller reads which endpoint to load from "apiUrl"; this choice asks for Question, while
     * onTakeTest asks for QuestionResult.
     */
    override fun onSeeResultAgain() {
        intent.putExtra("apiUrl", ApiEndpoint.Question)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onReportUser() {
        replaceMenuFragment(ReportMenuFragment())
    }

    override fun onReportClicked() {
        replaceMenuFragment(ReportMenuFragment())
    }

    override fun onSortByLatest() {
        // Sort choices return only "orderType"; the caller re-sorts its list.
        intent.putExtra("orderType", SortOrder.Newest)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onSortAlphabetically() {
        intent.putExtra("orderType", SortOrder.Alphabetic)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onDeleteSelected() {
        // Delete mode returns SortOrder.None along with isDelete = true.
        intent.putExtra("orderType", SortOrder.None)
        intent.putExtra("isDelete", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onTakeTest() {
        intent.putExtra("apiUrl", ApiEndpoint.QuestionResult)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The first two report reasons post directly with no extra text.
     */
    override fun onSecondChoice() {
        postReport(2, null)
    }

    override fun onGetIntroduction() {
        intent.putExtra("apiUrl", ApiEndpoint.Recommendation)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onFirstChoice() {
        postReport(1, null)
    }

    override fun onThirdChoice() {
        // The third reason needs free text, so a form is shown and the post waits for
        // onReasonSubmitted.
        replaceMenuFragment(EtcReportFragment())
    }

    /**
     * Routed through onDeleteMatchingConfirmed, so from MyList this returns deleteRoom to the
     * caller.
     */
    override fun onDeleteClicked() {
        onDeleteMatchingConfirmed()
    }

    /**
     * Sends rtype 3 together with the text typed into the form.
     */
    override fun onReasonSubmitted(etcReportText: String) {
        postReport(3, etcReportText)
    }

    /**
     * Finishes without setting a result, so the caller receives RESULT_CANCELED unless a result
     * was set earlier.
     */
    fun onCloseClick(view: View) {
        finish()
    }

    override fun onDestroy() {
        // Cancels requests still in flight so their callbacks do not reach a destroyed activity.
        disposables.clear()
        super.onDestroy()
    }
}
