/*
 * Gives every screen in the app a shared base activity: the base context is wrapped in a locale
 * built from the device defaults, and the application's currentActivity points at this activity
 * while it is resumed. It also offers helpers for swapping fragments, for showing at most one
 * loading dialog at a time, and for building alert dialogs. mMyApp is only set in onCreate, so
 * onResume, onPause and onDestroy depend on onCreate having run first. showAlertDialog always
 * dismisses the tracked loading dialog, so any error or message dialog also ends a pending loading
 * state.
 */
package com.dorredor.faceting.common

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import api.ClickHandler
import api.DefaultDialogListener
import api.ResultData
import api.ToolbarTitleUpdater
import com.dorredor.faceting.R
import dialog.LoadingDialogFragment
import locale.LocaleHelper
import org.json.JSONException
import org.json.JSONObject
import overlay.OverlayFragment
import java.util.Locale
import kotlin.properties.Delegates

@Suppress("NAME_SHADOWING")
open class AtLastActivity : AppCompatActivity() {

    /**
     * Built on first access and then reused. The list comes from R.array.languages with no item
     * preselected (-1), and every click goes to ClickHandler, which is given this activity.
     */
    val languageDialog: AlertDialog by lazy {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Language")
        builder.setSingleChoiceItems(R.array.languages, -1, ClickHandler(this, 0))
        builder.create()
    }

    /**
     * Read once from the "AtLast" preferences and defaulting to 0 when the key is absent; later
     * changes to that preference are not seen by this instance.
     */
    val userSeqId: Int by lazy {
        getSharedPreferences("AtLast", Context.MODE_PRIVATE).getInt("UserSeqId", 0)
    }

    /**
     * Assigned in onCreate; reading it before then throws IllegalStateException from
     * Delegates.notNull.
     */
    var mMyApp: AtLastApplication by Delegates.notNull()

    /**
     * Lets replaceFragment register the back stack listener only on its first call for this
     * activity instance.
     */
    var callbackRegistered = false

    /**
     * Non-null exactly while a loading dialog started by showDialogFragment is tracked; both
     * showDialogFragment and dismissDialogFragment check it.
     */
    var dialogFragment : LoadingDialogFragment? = null

    private val dismissListener =
        DefaultDialogListener.INSTANCE

    /**
     * A null context fails at the !! check. loadLocale is called once with only the language and
     * once with only the country, taking the first value of the first result and the second value
     * of the second. The wrapped context is passed to super, so the activity's resources use that
     * locale.
     */
    override fun attachBaseContext(newBase: Context?) {
        var newBase = newBase
        val languageHelper = LocaleHelper.Companion
        newBase!!
        val language = Locale.getDefault().language
        val country = Locale.getDefault().country
        val localCode = languageHelper.loadLocale(newBase, language, "").first
        val countryCode = languageHelper.loadLocale(newBase, "", country).second
        newBase = languageHelper.wrapContext(newBase, localCode, countryCode)
        super.attachBaseContext(newBase)
    }

    /** Screens with a view cache override this; the other names below reach the same lookup. */
    open fun findCachedView(id: Int): View? = findViewById(id)

    open fun `_$_findCachedViewById`(viewId: Int): View? = findCachedView(viewId)

    fun findCachedViewById(viewId: Int): View? = findCachedView(viewId)

    /**
     * Replaces whatever is in dating_pool_container and adds no back stack entry, so back
     * navigation does not restore the previous fragment; a null fragment throws at !!.
     */
    fun addToDraviTia(draviTiaFragment: Fragment?, tag: String?) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(
            R.id.dating_pool_container,
            draviTiaFragment!!, tag
        )
        fragmentTransaction.commit()
    }

    /**
     * Treats the last fragment in the manager's list as the current one. A call repeating that
     * fragment's tag does nothing; for example, calling twice with "chat" adds one fragment only.
     * A null tag never matches, so it always adds.
     */
    fun replaceFragment(
        frameLayoutRes: Int,
        fragment: Fragment,
        tag: String?
    ) {
        if (!callbackRegistered) {
            supportFragmentManager.addOnBackStackChangedListener(ToolbarTitleUpdater(this, frameLayoutRes))
            callbackRegistered = true
        }
        val fragments = supportFragmentManager.fragments
        val currentFragment: Fragment? =
            if (fragments.isEmpty()) null else fragments[fragments.size - 1]

        if (currentFragment != null && tag != null && tag == currentFragment.tag) {
            return
        }
        val supportFragmentManager = supportFragmentManager
        val transaction = supportFragmentManager.beginTransaction()
        // Every fragment except overlays and loading dialogs is hidden, the current one included.
        if (currentFragment != null) {
            val supportFragments =
                supportFragmentManager.fragments
            // Hidden fragments go on the back stack so that back navigation shows them again
            for (supportFragment in supportFragments) {
                if (supportFragment !is OverlayFragment &&
                    supportFragment !is LoadingDialogFragment
                ) {
                    transaction.hide(supportFragment)
                    transaction.addToBackStack(null)
                }
            }
        }
        // Uses add rather than replace, so the hidden fragments stay attached and keep their
        // state.
        transaction.add(frameLayoutRes, fragment, tag)
        transaction.commit()
    }

    /**
     * Example: statusCode 400 with body {"resultmsg":"Bad"} shows "400 - Bad". A body that is not
     * JSON, or that lacks "resultmsg", throws JSONException to the caller; a null resultData or
     * body shows nothing.
     */
    @Throws(JSONException::class)
    fun showResultError(resultData: ResultData?) {
        if (resultData != null && resultData.resultData != null) {
            val err = JSONObject(resultData.resultData)
            val errString = String.format("%d - %s", resultData.statusCode, err.getString("resultmsg"))
            showError(errString)
        }
    }

    fun showError(
        message: String,
        positiveTitle: String? = null,
        negativeTitle: String? = null
    ) {
        showAlertDialog(getString(R.string.error), message, positiveTitle, negativeTitle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws ClassCastException if the application object is not an AtLastApplication.
        val application = applicationContext as AtLastApplication
        mMyApp = application
    }

    override fun onResume() {
        super.onResume()
        mMyApp.currentActivity = this
    }

    override fun onPause() {
        // Cleared only if it still points here, so another activity that was already recorded is
        // not overwritten with null.
        if (this == mMyApp.currentActivity) {
            mMyApp.currentActivity = null
        }
        super.onPause()
    }

    /**
     * Each fragment is removed in its own committed transaction; back stack entries are not
     * popped.
     */
    fun clearFragments() {
        val supportFragments =
            supportFragmentManager.fragments

        for (supportFragment in supportFragments) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(supportFragment)
            transaction.commit()
        }
    }

    override fun onDestroy() {
        if (this == mMyApp.currentActivity) {
            mMyApp.currentActivity = null
        }
        super.onDestroy()
    }

    /**
     * Returns early while one is tracked, so repeated calls show a single dialog.
     */
    fun showDialogFragment(){
        if(dialogFragment != null) return
        dialogFragment = LoadingDialogFragment()
        dialogFragment?.show(supportFragmentManager, null)
    }

    fun showLoading() = showDialogFragment()

    fun hideLoading() = dismissDialogFragment()

    fun handleApiError(resultData: ResultData?) = showResultError(resultData)

    fun showFragment(fragment: Fragment, tag: String?) = addToDraviTia(fragment, tag)

    fun showDialogWithResourcesDefaults(@StringRes titleResId: Int, @StringRes messageResId: Int) =
        showDialogByResIds(titleResId, messageResId)

    /**
     * Resets the field so that the next showDialogFragment creates a fresh dialog.
     */
    fun dismissDialogFragment(){
        dialogFragment?.let {
            it.dismiss()
            dialogFragment = null
        }
    }

    /**
     * The positive button always uses the shared dismiss listener; the listener argument is
     * attached only to the negative button, so it is ignored when there is no negative title. For
     * example, positive "Retry" with a null negative gives a single Retry button.
     */
    fun showAlertDialog(
        title: String?,
        message: String,
        positiveTitle: String? = null,
        negativeTitle: String? = null,
        listener: DialogInterface.OnClickListener? = null
    ) {

        dismissDialogFragment()
        val dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)


        // Without any button titles a single OK button is shown
        if(positiveTitle.isNullOrEmpty() && negativeTitle.isNullOrEmpty()) {
            dialog
                .setPositiveButton(R.string.ok, dismissListener)

            dialog.create().show()
            return
        }

        if (!positiveTitle.isNullOrEmpty()) {
            dialog
                .setPositiveButton(positiveTitle, dismissListener)
        }
        if (!negativeTitle.isNullOrEmpty()) {
            dialog
                .setNegativeButton(negativeTitle, listener)
        }

        val realDialog = dialog.create()
        realDialog.show()
    }

    /**
     * Null resource ids become null titles, so passing neither gives the single OK button.
     */
    fun showDialogByResIds(
        @StringRes titleResId: Int,
        @StringRes messageResId: Int,
        @StringRes positive: Int? = null,
        @StringRes negative: Int? = null,
        listener: DialogInterface.OnClickListener? = null
    ) {
        showAlertDialog(
            getString(titleResId),
            getString(messageResId),
            if (positive != null) getString(positive) else null,
            if (negative != null) getString(negative) else null,
            listener
        )
    }
}
