/*
 * Hosts the main card-deck screen, and sends the user to registration, the personality test, the
 * pool of candidate profiles or an empty view, depending on the stored user record. onCreate
 * checks the version, then either uses a UserInfo passed in the intent or loads one from the
 * server. initContent then fetches the first page of profiles, and the DraviTiaFragment reports
 * swipes back through the listener methods. All network calls are RxJava chains that run on the io
 * scheduler, deliver results on the main thread and are collected in disposables, which onDestroy
 * disposes. The layoutState and poolLoaded fields, together with the shared preferences named
 * "AtLast", are the state these methods share.
 */
package com.dorredor.faceting.draviTia

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.navigation.NavigationView
import com.dorredor.faceting.R
import com.dorredor.faceting.billing.BillingActivity
import com.dorredor.faceting.board.BoardActivity
import com.dorredor.faceting.chatting.ChattingActivity
import com.dorredor.faceting.common.AtLastActivity
import com.dorredor.faceting.intro.TermsActivity
import com.dorredor.faceting.user.ProfileActivity
import app.dravitia.DraviTiaClickListener
import app.signin.DraviTiaLoader
import app.dravitia.DraviTiaCallback
import app.dravitia.UserProfileCallback
import app.dravitia.DraviTiaAccountCallback
import app.callback.MultiCallback
import app.melvavex.DraviTiaFragment
import app.melvavex.InvisibleModeFragment
import app.melvavex.PhotoPickerFragment
import app.melvavex.RegistrationIntroFragment
import app.dravitia.DraviTiaReceiver
import app.listeners.UserInfo
import app.ui.screen.UserDetailFragment
import api.ApiEndpoint
import api.ChattingApi
import api.BodyFormat as HttpBodyFormat
import api.ContentType
import api.HttpMethod
import api.MatchReaction
import api.ResultData
import sa.ApiRequest
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The activity acts as the listener for the navigation drawer, the registration intro, the
 * user-detail location picker, the photo picker and the card deck. Each of those components calls
 * back into the override methods below.
 */
class DraviTiaActivity : AtLastActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    RegistrationIntroFragment.Listener,
    UserDetailFragment.LocationSelectedListener,
    PhotoPickerFragment.Listener,
    DraviTiaFragment.OnDraviTiaListener {
    companion object {
        /**
         * Default for the "UserSeqId" preference lookup. A stored id equal to this value counts as
         * no signed-in user, and fetchUserInfo logs out.
         */
        const val NO_SELECTION = 0

        /** The version check's answer: an update dialog, else the battery prompt and the pending push extras. */
        @JvmStatic
        fun onVersionResponse(activity: DraviTiaActivity, response: ResultData) = with(activity) {
                // When the code is not 200 or the body is null, nothing below runs, so
                // handleIntent is skipped for this launch.
                if (response.code == 200 && response.body != null) {
                    // Compare the server's major/minor version with the app's version
                    val version = JSONObject(response.body).getString("version")
                    // The major and minor parts are compared as Strings, character by character,
                    // not as numbers. For example, server "3.0" against an app major of "2" gives
                    // "3" > "2", so the blocking dialog opens.
                    val serverVersion = version.trim().split(".")
                    val major = serverVersion.first()
                    val minor = serverVersion[1]
                    // The app's own version is a literal here and must be kept in step with the
                    // text shown in updateNavHeader.
                    val appVersion = "2.0.22".trim().split(".")
                    // A newer major version opens a dialog that can be neither cancelled nor
                    // dismissed. Its only button finishes the activity, so the app cannot be used
                    // until it is updated.
                    if (major > appVersion.first()) {
                        val dialog = AlertDialog.Builder(this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.update_required)
                            .setCancelable(false)
                            .setNegativeButton(R.string.close) { _, _ -> finish() }
                            .create()
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.show()
                    } else if (minor > appVersion[1]) {
                        // A newer minor version only informs the user. As with the major branch,
                        // handleIntent is not called here, so pending push extras wait until the
                        // next onNewIntent.
                        showDialogWithResourcesDefaults(R.string.app_name, R.string.update_available)
                    } else {
                        // The flag defaults to true, so the prompt appears on every start until
                        // the user picks "never see again", which stores false.
                        val sharedPreferences = getSharedPreferences("AtLast", MODE_PRIVATE)
                        // Battery optimisation and isIgnoringBatteryOptimizations exist only from
                        // API 23 (M). On older devices the flag is cleared once so the check never
                        // runs again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (sharedPreferences.getBoolean("IsBatteryOptimizationCheck", true)) {
                                val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
                                if (!powerManager.isIgnoringBatteryOptimizations(applicationContext.packageName)) {
                                    // The prompt is shown only while the app is not exempt. The
                                    // positive button opens the system list of optimisation
                                    // settings, and the negative one stores the opt-out.
                                    AlertDialog.Builder(this)
                                        .setTitle(R.string.battery_opti_title)
                                        .setMessage(R.string.battery_opti_msg)
                                        .setNegativeButton(R.string.never_see_again) { _, _ ->
                                            sharedPreferences.edit()
                                                .putBoolean("IsBatteryOptimizationCheck", false)
                                                .apply()
                                        }
                                        .setPositiveButton(R.string.ok) { _, _ ->
                                            startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                                        }
                                        .show()
                                }
                            }
                        } else {
                            sharedPreferences.edit().putBoolean("IsBatteryOptimizationCheck", false).apply()
                        }
                        // Pending push extras are processed only on this path, once no update
                        // dialog is shown, so a chat room opened from a notification never appears
                        // over an update prompt.
                        handleIntent(intent)
                    }
                } else {
                    handleApiError(response)
                }
        }
    }

    /**
     * Non-null only between onResume and onPause, so the receiver is registered at most once at a
     * time.
     */
    private var pushReceiver: DraviTiaReceiver? = null

    /**
     * The signed-in user's record. It is set from the launch intent or by fetchUserInfo, and it is
     * mutated in place by the drawer switches and onLocationSelected.
     */
    @JvmField var userInfo: UserInfo? = null
    /**
     * Every launcher is registered in onCreate, because the Activity Result API requires
     * registration before the activity reaches STARTED.
     */
    private lateinit var registrationARLauncher: ActivityResultLauncher<Intent>
    lateinit var testDoneARLauncher: ActivityResultLauncher<Intent>
    lateinit var profileNiceARLauncher: ActivityResultLauncher<Intent>
    private lateinit var settingsARLauncher: ActivityResultLauncher<Intent>
    lateinit var reconfigureARLauncher: ActivityResultLauncher<Intent>

    /**
     * Caches view lookups by id. Only non-null results are stored, so an id that is missing from
     * the layout is looked up again on every call.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    override fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

    /**
     * Which screen the toolbar is styled for: 1 for registration, 2 for the empty or test view
     * with black icons, 3 for the card deck with white icons. fetchDraviTia restyles the toolbar
     * only when the value is not already 3.
     */
    private var layoutState: Int = 2
    /**
     * This must match the action of the broadcasts DraviTiaReceiver is meant to receive.
     */
    private val pushAction = "com.dorredor.faceting.push"
    /**
     * Stays true from the start of fetchDraviTia until its answer or error arrives.
     * onProfileListUpdated reads it to avoid overlapping prefetches.
     */
    private var poolLoaded: Boolean = false
    /**
     * Page size for each pool request. Half of it (5) is the prefetch threshold in
     * onProfileListUpdated.
     */
    private val poolSize = 10

    // 이 액티비티의 disposable 리스트
    @JvmField val disposables = CompositeDisposable()
    /**
     * The ordering here matters: the layout flag is set before super.onCreate and setContentView,
     * and the launchers are registered before any of them can be launched further down.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // With no layout limits the content is drawn under the status bar. That is why the toolbar
        // and the drawer header are pushed down by the status bar height below.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dating_pool)
        var layoutParams: RelativeLayout.LayoutParams
        var resId: Int
        var size: Int

        // getIdentifier returns 0 when the platform has no "status_bar_height" dimen. In that case
        // the toolbar keeps a zero top margin.
        layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        resId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resId > 0) {
            layoutParams.topMargin = resources.getDimension(resId).toInt()
        }
        findCachedView(R.id.dating_pool_toolbar)!!.layoutParams = layoutParams

        // The drawer header keeps its own height plus the status bar height, so its content stays
        // below the status bar. For example, a 160px header with a 24px status bar becomes 184px.
        with(findCachedView(R.id.dating_pool_nav_view) as NavigationView) {
            val headerView = getHeaderView(0)
            val headerParams = getHeaderView(0).layoutParams
            resId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resId > 0) {
                size = resources.getDimension(resId).toInt()
                headerParams.height = headerParams.height + size
            }
            headerView.layoutParams = headerParams
        }

        supportActionBar?.hide()
        (findCachedView(R.id.toolbar_image_title) as TextView).text = getString(R.string.app_name)

        (findCachedView(R.id.toolbar_image_left) as ImageButton).setImageResource(R.drawable.svg_app_bar_menu)
        (findCachedView(R.id.toolbar_image_right) as ImageButton).setImageResource(R.drawable.svg_user_edit)

        (findCachedView(R.id.toolbar_image_left) as ImageButton).setOnClickListener {
            (findCachedView(R.id.dating_pool_drawer_layout) as DrawerLayout).openDrawer(GravityCompat.START)
        }
        (findCachedView(R.id.toolbar_image_right) as ImageButton).setOnClickListener {
            openUserInfoAdd()
        }

        // A successful registration reloads the user record without calling initContent (init is
        // false), so only the nav header is refreshed.
        registrationARLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> fetchUserInfo(false)
                else -> {
                }
            }
        }

        // After the test chat, RESULT_OK opens the follow-up chat room through onDeckReset. Any
        // other result sends the user to the profile editor.
        testDoneARLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> onDeckReset()
                else -> openUserInfoAdd()
            }
        }

        // This launcher is registered but never launched in this class. Its RESULT_OK shows the
        // empty view.
        settingsARLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> onDeckEmpty()
                else -> {
                }
            }
        }

        // Only RESULT_OK from the profile screen is passed to DraviTiaAccountCallback, together
        // with the result.
        profileNiceARLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    DraviTiaAccountCallback(this).onActivityResult(result)
                }
                else -> {
                }
            }
        }

        // A successful reconfiguration starts a fresh pool (initFetch is true), which replaces any
        // deck shown.
        reconfigureARLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> fetchDraviTia(true, null)
                else -> {
                }
            }
        }

        val drawerLayout: DrawerLayout = findCachedView(R.id.dating_pool_drawer_layout) as DrawerLayout
        // The toggle is used only to keep the drawer state in sync. The toolbar's left button
        // opens the drawer itself, because the action bar is hidden.
        val toggle = ActionBarDrawerToggle(
            this, findCachedView(R.id.dating_pool_drawer_layout) as DrawerLayout,
            R.string.app_name, R.string.app_name
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        with(findCachedView(R.id.dating_pool_nav_view) as NavigationView) {
            setNavigationItemSelectedListener(this@DraviTiaActivity)

            // The header's search-configure row opens the test fragment. updateNavHeader disables
            // and dims this row until six questions are answered.
            with(getHeaderView(0).findViewById<RelativeLayout>(R.id.nav_header_search_configure)) {
                setOnClickListener {
                    showTestFragment()
                }
            }
        }

        // The empty view's reconfigure button is handled by DraviTiaClickListener with code 0.
        with(findCachedView(R.id.dating_pool_empty_reconfigure) as Button) {
            setOnClickListener {
                DraviTiaClickListener(this@DraviTiaActivity, 0).onClick(it)
            }
        }

        // The "os" value is sent as given and is not interpreted here.
        val values = ContentValues()
        values.put("os", "0001030202")
        // The version answer goes to DraviTiaCallback with code 1. The request runs in parallel
        // with the user-info path below, so their results can arrive in either order.
        val disposable = ChattingApi.createRequest(this, ApiEndpoint.Version, HttpMethod.GET, values)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DraviTiaCallback(this, 1))
        disposables.add(disposable)

        // A UserInfo extra skips the user-info request. Without the extra, the record is fetched
        // and initContent runs only after it arrives.
        if (intent.getSerializableExtra("userInfo") != null) {
            userInfo = intent.getSerializableExtra("userInfo") as UserInfo
            updateNavHeader()

            // compareTo(6) >= 0 means initContent runs once all six test questions are answered,
            // as on the splash. A null questionCount makes cnt null, and the !! below throws.
            val cnt = userInfo?.questionCount?.compareTo(6)
            if (cnt!! >= 0) {
                initContent()
            } else {
                when {
                    // A description that is non-blank and not the literal text "null" sends the
                    // user into the personality test, which is launched for a result. Any other
                    // description shows registration.
                    !userInfo?.description.isNullOrBlank() && userInfo?.description != "null" -> {
                        (findCachedView(R.id.toolbar_image_right) as ImageButton).visibility = View.GONE
                        showTestFragment()
                        // This local intent shadows the activity's intent for the rest of the
                        // branch.
                        val intent = Intent(this, ChattingActivity::class.java)
                        intent.putExtra("roomType", ContentType.Test)
                        testDoneARLauncher.launch(intent)
                    }
                    else -> showRegistrationContainer()
                }
            }
        } else {
            // The loading indicator stays up until fetchUserInfo's answer or error hides it.
            showLoading()
            fetchUserInfo(true)
        }
    }

    /**
     * The receiver is registered only while the activity is in the foreground. fetchBadge runs on
     * every resume, and only its errors are handled.
     */
    override fun onResume() {
        super.onResume()
        if (pushReceiver == null) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(pushAction)
            // 리시버 생성.
            pushReceiver = DraviTiaReceiver(this)
            // 리시버 등록.
            registerReceiver(pushReceiver, intentFilter)
        }
        fetchBadge()
    }

    override fun onPause() {
        super.onPause()
        // Unregistering and clearing the field lets the next onResume register a fresh receiver,
        // and avoids unregistering the same receiver twice.
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver)
            pushReceiver = null
        }
    }

    override fun onDestroy() {
        // Disposing the composite cancels pending requests so that none of their callbacks touch
        // views after destruction. A CompositeDisposable that has been disposed also disposes
        // anything added to it later.
        disposables.dispose()
        super.onDestroy()
    }


    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // The new intent is processed at once, unlike the first launch, which waits for the
        // version check.
        handleIntent(intent)
    }

    /**
     * Back closes an open drawer first, and it leaves the activity only when the drawer is closed.
     */
    override fun onBackPressed() {
        if ((findCachedView(R.id.dating_pool_drawer_layout) as DrawerLayout).isDrawerOpen(GravityCompat.START)) {
            (findCachedView(R.id.dating_pool_drawer_layout) as DrawerLayout).closeDrawers()
            return
        }
        super.onBackPressed()
    }

    /**
     * Returning true marks the item as selected. fCommit decides whether the drawer closes
     * afterwards.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Stays true for most items so that the drawer closes. The push switch and any unknown
        // item clear it, so the drawer stays open.
        var fCommit = true
        when (item.itemId) {
            R.id.nav_item_test -> {
                val intent = Intent(this, ChattingActivity::class.java)
                intent.putExtra("roomType", ContentType.Test)
                intent.putExtra("qCnt", userInfo?.questionCount)
                intent.putExtra("testCompleted", userInfo?.profileComplete)
                testDoneARLauncher.launch(intent)
            }
            R.id.nav_item_hide -> {
                userInfo?.let {
                    // The flag is flipped locally before the request is sent, and the server
                    // receives the new value as "Y" when visible or "N" when hidden. A 200 answer
                    // rebuilds the content, which then shows either the deck or the test fragment.
                    it.isVisible = !it.isVisible
                    // userSeqId here is the activity's property, not the preference read in
                    // fetchUserInfo.
                    val url = "https://api.app.example:11512" +
                        String.format("/api/v1.0/users/%d/settings/visibility", userSeqId)
                    val values = ContentValues()
                    values.put("visibility", if (!it.isVisible) "N" else "Y")
                    // ApiRequest is used as the Observable source. The subscription has no error
                    // handler, so only answers that reach onNext are handled.
                    val disposable = Observable.create(
                        ApiRequest(this, values, HttpMethod.PUT, url, HttpBodyFormat.UrlEncoded)
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { response ->
                            if (response.code == 200) initContent() else handleApiError(response)
                        }
                    disposables.add(disposable)
                }
            }
            R.id.nav_item_notify -> {
                val intent = Intent(this, BoardActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_item_push -> {
                // Keeps the drawer open so the user can see the push switch change.
                fCommit = false
                userInfo?.let {
                    // The push setting is stored in isPublic, and the server gets "Y" when it is
                    // on and "N" when it is off. The answer goes to DraviTiaCallback with code 2.
                    it.isPublic = !it.isPublic
                    val url = "https://api.app.example:11512" +
                        String.format("/api/v1.0/users/%d/settings/notification", userSeqId)
                    val values = ContentValues()
                    values.put("notification", if (!it.isPublic) "N" else "Y")
                    val disposable = Observable.create(
                        ApiRequest(this, values, HttpMethod.PUT, url, HttpBodyFormat.UrlEncoded)
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { response ->
                            DraviTiaCallback(this, 2).accept(response)
                        }
                    disposables.add(disposable)
                }
            }
            R.id.nav_item_billing -> {
                val billingARLauncher: Intent? = Intent(this, BillingActivity::class.java)
                startActivity(billingARLauncher)
            }
            R.id.nav_item_cs -> {
                val mailIntent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:support@app.example")
                }
                startActivity(mailIntent)
            }
            R.id.nav_item_terms -> {
                startActivity(Intent(this, TermsActivity::class.java))
            }
            R.id.nav_item_language -> {
                languageDialog.show()
            }
            // Logout asks for confirmation first. Only the OK button calls requestLogout.
            R.id.nav_item_logout -> {
                showDialogByResIds(
                    R.string.logout,
                    R.string.logout_message,
                    R.string.cancel,
                    R.string.ok,
                    DialogInterface.OnClickListener { _, _ -> requestLogout() }
                )
            }
            else -> fCommit = false
        }
        // Closes the drawer only for items that kept fCommit true.
        if (fCommit) (findCachedView(R.id.dating_pool_drawer_layout) as DrawerLayout).closeDrawers()
        return true
    }

    /**
     * Passes the current record, which may be null, to the profile editor under the fragment's own
     * key. The editor reports back through onLocationSelected.
     */
    override fun openUserInfoAdd() {
        val userDetailFragment = UserDetailFragment()
        val bun = Bundle()
        bun.putSerializable(userDetailFragment.userInfoKey, userInfo)
        userDetailFragment.arguments = bun
        replaceFragment(R.id.dating_pool_registration_container, userDetailFragment, getString(R.string.user_info_add))
    }

    override fun openPoolRegistration() {
        val intent = Intent(this, PoolRegistrationActivity::class.java)
        registrationARLauncher.launch(intent)
    }

    /**
     * Called by the deck when it has no cards left, and by the settings launcher.
     */
    override fun onDeckEmpty() {
        showEmptyView()
    }

    /**
     * Opens the follow-up chat room with the same question count and completion flag as the
     * drawer's test item. Nothing is launched for a result here.
     */
    override fun onDeckReset() {
        val intent = Intent(this, ChattingActivity::class.java)
        intent.putExtra("roomType", ContentType.Sera)
        intent.putExtra("qCnt", userInfo?.questionCount)
        intent.putExtra("testCompleted", userInfo?.profileComplete)
        startActivity(intent)
    }

    /**
     * The index given by the deck is passed on as "userSeqId". "needFinish" is true, and the
     * result comes back through profileNiceARLauncher.
     */
    override fun onProfileSeen(index: Int) {
        val intent = Intent(this, ProfileActivity::class.java)
        intent.putExtra("userSeqId", index)
        intent.putExtra("needFinish", true)

        profileNiceARLauncher.launch(intent)
    }

    /**
     * The threshold is poolSize / 2 = 5. For example, index 5 with i 2 fetches (5 >= 5 and 3 <=
     * 5), while index 12 with i 2 does not (10 > 5).
     */
    override fun onProfileListUpdated(index: Int, i: Int, notSelectedList: String) {
        // poolLoaded is set by fetchDraviTia and cleared once its answer or error comes, so a
        // second prefetch cannot start while one is in flight.
        if (poolLoaded) return
        // Integer division, so an odd pool size would round the threshold down.
        val initCntStandard = poolSize / 2
        // Prefetch the next page once half of the current pool has been passed
        if (index >= initCntStandard && index - i <= initCntStandard) {
            // notSelectedList is sent as "not_included". A non-initial fetch appends to the deck
            // in showDraviTia.
            fetchDraviTia(false, notSelectedList)
        }
    }

    override fun onProfileStateChanged(index: Int, choiceType: MatchReaction) {
        sendPoolChoice(index, choiceType)
    }

    /**
     * Validates the edited record, copies it into the activity's own record and sends it to the
     * server. Each check that fails shows an error dialog and stops.
     */
    override fun onLocationSelected(userInfo: UserInfo?) {
        if (userInfo == null) return
        // Both the username and the location are required. The nickname is copied below but is
        // never checked or sent.
        if (userInfo.username == null || userInfo.location == null) {
            showDialogWithResourcesDefaults(R.string.error, R.string.error_empty_input)
            return
        }
        var datePickerObj: Calendar? = null
        // A missing birth date is treated the same as being too young.
        if (userInfo.birthDate != null) {
            datePickerObj = Calendar.getInstance()
            datePickerObj.time = userInfo.birthDate

            val today = Calendar.getInstance()

            // Starts from the difference in years and subtracts one when this year's birthday has
            // not come yet. For example, a birth year 18 years back with the birthday later in the
            // year gives 18 - 1 = 17, which is rejected.
            var age = today.get(Calendar.YEAR) - datePickerObj.get(Calendar.YEAR)
            // Both days of the year are read in this year, so a leap day shifts neither.
            datePickerObj.set(Calendar.YEAR, today.get(Calendar.YEAR))
            if (today.get(Calendar.DAY_OF_YEAR) < datePickerObj.get(Calendar.DAY_OF_YEAR))
                age--

            if (age < 18) {
                showDialogWithResourcesDefaults(R.string.error, R.string.error_too_young)
                return
            }
        } else {
            // Same message as the age check, because the age cannot be computed without a date.
            showDialogWithResourcesDefaults(R.string.error, R.string.error_too_young)
            return
        }

        // Nothing is stored or sent when the activity has no record of its own yet.
        this.userInfo?.let {
            it.birthDate = userInfo.birthDate
            it.username = userInfo.username
            it.nickname = userInfo.nickname
            it.location = userInfo.location
            it.latitude = userInfo.latitude
            it.longitude = userInfo.longitude

            val nickName = it.username
            val birth = it.birthDate
            val location = it.location

            // A second guard on the copied values, so an empty username or location is never sent.
            if (!nickName.isNullOrEmpty() && birth != null && !location.isNullOrEmpty()) {
                showLoading()

                val url = "https://api.app.example:11512" + String.format("/api/v1.0/users/%d", userSeqId)
                val values = ContentValues()
                values.put("username", nickName)
                // The birthday is sent as yyyyMMdd in the device's default locale.
                val formatter = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                val dateString = formatter.format(birth)
                values.put("birthday", dateString)
                values.put("location", location)
                // Coordinates are sent only when they are present, so a location without
                // coordinates updates only the text.
                if (it.latitude != null) {
                    values.put("latitude", it.latitude)
                }
                if (it.longitude != null) {
                    values.put("longitude", it.longitude)
                }
                val disposable = Observable.create(
                    ApiRequest(this, values, HttpMethod.PUT, url, HttpBodyFormat.UrlEncoded)
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { response ->
                        hideLoading()
                        // On success the header is refreshed from the record already updated in
                        // memory. The server's answer body is not read.
                        if (response.code == 200) updateNavHeader() else handleApiError(response)
                    }
                disposables.add(disposable)
            }
        }
    }

    /**
     * Fills the drawer header and menu from userInfo. Full details and enabled controls appear
     * only once six questions are answered. Otherwise the header shows the default photo,
     * "unknown" texts, and a disabled, dimmed search row.
     */
    fun updateNavHeader() {
        val navigationView: NavigationView = findCachedView(R.id.dating_pool_nav_view) as NavigationView
        val headerView: View = navigationView.getHeaderView(0)

        // Starts at 0.3, the dimmed value, and is raised to 1 only in the completed branch.
        var alpha = 0.3f
        val userInfo = userInfo
        // questionCount is dereferenced with !!, so this branch requires a non-null count whenever
        // userInfo is set.
        if (userInfo != null && userInfo.questionCount!! >= 6) {
            // The name and photo URL are stored in the "AtLast" preferences, where other screens
            // can read them without the record.
            getSharedPreferences("AtLast", MODE_PRIVATE).edit().apply {
                putString("UserName", userInfo.username)
                putString("ProfileImageURL", userInfo.url)
            }.apply()

            // Glide loads the photo into the header image with a circle crop. The same crop is
            // used for the default photo below.
            Glide.with(this)
                .load(userInfo.url)
                .centerCrop()
                .apply(RequestOptions.circleCropTransform())
                .into(headerView.findViewById<ImageView>(R.id.nav_header_profile_img))

            headerView.findViewById<TextView>(R.id.nav_header_user_name).text = userInfo.username
            headerView.findViewById<TextView>(R.id.nav_header_user_info).text = userInfo.statusMessage
            headerView.findViewById<ImageButton>(R.id.nav_header_profile_edit).setOnClickListener {
                openUserInfoAdd()
            }
            headerView.findViewById<ImageButton>(R.id.nav_header_profile_edit).visibility = View.VISIBLE
            headerView.findViewById<RelativeLayout>(R.id.nav_header_search_configure).isEnabled = true
            // Full opacity matches the enabled search row.
            alpha = 1f
        } else {
            // The default photo and "unknown" texts are used when there is no record or fewer than
            // six answers.
            Glide.with(this)
                .load(R.drawable.default_profile_photo)
                .centerCrop()
                .apply(RequestOptions.circleCropTransform())
                .into(headerView.findViewById<ImageView>(R.id.nav_header_profile_img))

            headerView.findViewById<TextView>(R.id.nav_header_user_name).text = getString(R.string.unknown)
            headerView.findViewById<TextView>(R.id.nav_header_user_info).text = getString(R.string.unknown)
            headerView.findViewById<ImageButton>(R.id.nav_header_profile_edit).visibility = View.GONE
            headerView.findViewById<RelativeLayout>(R.id.nav_header_search_configure).isEnabled = false
        }
        headerView.findViewById<RelativeLayout>(R.id.nav_header_search_configure).alpha = alpha

        // The menu is updated only when a record exists. The switches and titles below also need a
        // non-null question count.
        if (userInfo != null) {
            val testCount = userInfo.questionCount
            if (testCount != null) {
                val menu = navigationView.menu
                var hideEnabled = false
                // 6 or more answers shows the result title and enables both the test and hide
                // items. Between 1 and 5 enables only the test item. 0 or fewer disables both.
                when {
                    testCount >= 6 -> {
                        menu.findItem(R.id.nav_item_test).title = getString(R.string.personality_analysis_result)
                        hideEnabled = true
                        menu.findItem(R.id.nav_item_test).isEnabled = hideEnabled
                    }
                    testCount > 0 -> {
                        menu.findItem(R.id.nav_item_test).title = getString(R.string.personality_analysis_test)
                        menu.findItem(R.id.nav_item_test).isEnabled = true
                    }
                    else -> {
                        menu.findItem(R.id.nav_item_test).title = getString(R.string.personality_analysis_test)
                        menu.findItem(R.id.nav_item_test).isEnabled = hideEnabled
                    }
                }
                // The hide switch shows the opposite of isVisible (checked means hidden). The push
                // switch mirrors isPublic.
                menu.findItem(R.id.nav_item_hide).isEnabled = hideEnabled
                (menu.findItem(R.id.nav_item_hide).actionView.findViewById<View>(R.id.menu_switch) as SwitchCompat?)?.isChecked = !userInfo.isVisible
                (menu.findItem(R.id.nav_item_push).actionView.findViewById<View>(R.id.menu_switch) as SwitchCompat?)?.isChecked = userInfo.isPublic
            }

            (navigationView.menu.findItem(R.id.nav_item_language).actionView.findViewById<View>(R.id.menu_button) as Button?)?.text = getString(R.string.lang)
            (navigationView.menu.findItem(R.id.nav_item_version).actionView.findViewById<View>(R.id.menu_text) as TextView?)?.text = "2.0.22"
        }
    }

    /**
     * Adds the tagged view on top of the decor view, at most once. Callers pair it with
     * removeStatusBarBackground.
     */
    fun addStatusBarBackground() {
        // The tag lookup makes repeated calls add only one view. The view is simply appended to
        // the decor view, so it draws over the top of the content.
        if ((window.decorView as ViewGroup).findViewWithTag<View>("statusBg") != null) return
        // No view is added when the platform has no status bar height dimen.
        val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resId > 0) {
            // The view has the brand color and is as tall as the status bar. It fills the area
            // behind the status bar, which the no-limits layout flag leaves uncovered.
            val topView = View(this)
            topView.tag = "statusBg"
            topView.background = ColorDrawable(ContextCompat.getColor(this, R.color.atLastPurple))
            val size = resources.getDimension(resId).toInt()
            val layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                size
            )
            topView.layoutParams = layoutParams
            (window.decorView as? ViewGroup)?.addView(topView)
        }
    }

    /**
     * Looks up the overlay by the same tag that addStatusBarBackground sets, and detaches it from
     * the decor view.
     */
    fun removeStatusBarBackground() {
        val topView = (window.decorView as ViewGroup).findViewWithTag<View>("statusBg")
        (window.decorView as ViewGroup).removeView(topView)
    }

    /**
     * The empty view fades in over one second. It is made visible when the animation starts, so it
     * is drawn while its alpha rises from whatever value it had.
     */
    fun showEmptyView() {
        hideLoading()
        // The empty view keeps the state-2 toolbar, so the next fetchDraviTia restyles the toolbar
        // white.
        layoutState = 2

        (findCachedView(R.id.dating_pool_empty_view) as RelativeLayout).animate()
            .alpha(1f)
            .setDuration(1000)
            .withStartAction {
                (findCachedView(R.id.dating_pool_empty_view) as RelativeLayout).visibility = View.VISIBLE
            }
            .start()
    }

    /**
     * Shows the invisible-mode screen: black toolbar icons on the status bar overlay, the empty
     * view reset to hidden at alpha 0, and the hide switch checked.
     */
    fun showTestFragment() {
        addStatusBarBackground()
        (findCachedView(R.id.toolbar_image_left) as ImageButton).setColorFilter(ContextCompat.getColor(this, android.R.color.black))
        (findCachedView(R.id.toolbar_image_title) as TextView).setTextColor(ContextCompat.getColor(this, android.R.color.black))
        (findCachedView(R.id.toolbar_image_right) as ImageButton).setColorFilter(ContextCompat.getColor(this, android.R.color.black))
        // Set so that a later fetchDraviTia removes the overlay again and switches the icons to
        // white.
        layoutState = 2

        // 팝업 뷰를 감추어야 한다.
        (findCachedView(R.id.dating_pool_empty_view) as RelativeLayout).visibility = View.GONE

        (findCachedView(R.id.dating_pool_empty_view) as RelativeLayout).alpha = 0f
        // Shows InvisibleModeFragment through the base class's showFragment.
        showFragment(InvisibleModeFragment(), getString(R.string.app_name))
        ((findCachedView(R.id.dating_pool_nav_view) as NavigationView).menu.findItem(R.id.nav_item_hide)
            .actionView.findViewById<View>(R.id.menu_switch) as SwitchCompat?)?.isChecked = true
    }

    /**
     * Registration screen: the overlay is added, the edit button hidden and layoutState set to 1.
     */
    fun showRegistrationContainer() {
        addStatusBarBackground()

        (findCachedView(R.id.toolbar_image_right) as ImageButton).visibility = View.GONE

        layoutState = 1
        // A record is needed to choose the page. Without one, no fragment is placed, but loading
        // is still hidden.
        userInfo?.let {
            val name = it.username
            // A username that is set and is not the literal text "null" means the details are
            // done, so the photo step follows. Otherwise the intro starts.
            val pages: Fragment = if (!name.isNullOrEmpty() && it.username != "null") PhotoPickerFragment() else RegistrationIntroFragment()
            replaceFragment(R.id.dating_pool_registration_container, pages, getString(R.string.app_name))
        }

        hideLoading()
    }

    /**
     * Only an answer code other than 200 is acted on here. A successful badge answer is not read
     * in this method.
     */
    fun fetchBadge() {
        val disposable = ChattingApi.createRequest(this, ApiEndpoint.Badge, HttpMethod.GET, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { response ->
                if (response.code != 200) handleApiError(response)
            }
        disposables.add(disposable)
    }

    /**
     * initFetch decides whether showDraviTia starts a new deck or appends to the existing one.
     * notSelected, when given, is sent so the server can leave those profiles out.
     */
    fun fetchDraviTia(initFetch: Boolean, notSelected: String?) {
        // Set before the request starts, so onProfileListUpdated does not start another prefetch
        // while this one is pending.
        poolLoaded = true
        // Switching to the deck removes the status bar overlay and turns the toolbar icons and
        // title white. This is done only once per change into state 3.
        if (layoutState != 3) {
            removeStatusBarBackground()
            (findCachedView(R.id.toolbar_image_left) as ImageButton).setColorFilter(ContextCompat.getColor(this, android.R.color.white))
            (findCachedView(R.id.toolbar_image_title) as TextView).setTextColor(ContextCompat.getColor(this, android.R.color.white))
            (findCachedView(R.id.toolbar_image_right) as ImageButton).setColorFilter(ContextCompat.getColor(this, android.R.color.white))
            layoutState = 3
        }
        val values = ContentValues()
        // Asks for one page of poolSize (10) profiles.
        values.put("request_cnt", poolSize)
        notSelected?.let {
            // The request encodes the not_included list with the other query values.
            values.put("not_included", it)
        }
        // The answer's "dravitia" array goes to showDraviTia. An exception thrown in this handler,
        // such as a missing key, is passed by RxJava to the error handler below, which shows the
        // network error.
        val disposable = ChattingApi.createRequest(this, ApiEndpoint.DraviTia, HttpMethod.GET, values)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                poolLoaded = false
                hideLoading()
                // Either path clears poolLoaded first, so a failed or empty page does not block
                // the next prefetch.
                if (response.code != 200 || response.body == null) handleApiError(response)
                else showDraviTia(initFetch, JSONObject(response.body).getJSONArray("dravitia"))
            }, {
                // A failed page can be fetched again with the next card.
                poolLoaded = false
                hideLoading()
                showError(getString(R.string.error_network_connection))
                it.printStackTrace()
            })
        disposables.add(disposable)
    }

    /**
     * The user id comes from the "AtLast" preferences, not from userInfo. init controls whether
     * initContent runs after a successful load.
     */
    fun fetchUserInfo(init: Boolean) {
        val userSeqId = getSharedPreferences("AtLast", Context.MODE_PRIVATE).getInt("UserSeqId", NO_SELECTION)
        // Without a stored id the user is logged out at once, and no request is sent.
        if (userSeqId != NO_SELECTION) {
            val url = "https://api.app.example:11512" + String.format("/api/v1.0/users/%d", userSeqId)
            val disposable = Observable.create(
                ApiRequest(this, null, HttpMethod.GET, url, HttpBodyFormat.UrlEncoded)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideLoading()
                    if (response.code == 200 && response.body != null) {
                        userInfo = DraviTiaLoader.parseUserInfo(userSeqId, response.body)
                        updateNavHeader()
                        if (init) initContent()
                    } else {
                        handleApiError(response)
                    }
                }, {
                    hideLoading()
                    showError(getString(R.string.error_network_connection))
                    it.printStackTrace()
                })
            disposables.add(disposable)
        } else {
            // Loading is hidden before logout, because onCreate showed it before calling this
            // method.
            hideLoading()
            requestLogout()
        }
    }

    /**
     * "channel_id" is sent with the value as given. DraviTiaAccountCallback handles the answer,
     * which is the same class that handles profile results.
     */
    fun requestLogout() {
        val values = ContentValues()
        values.put("channel_id", "1500000000")
        // The PUT goes to the Logout endpoint.
        val disposable = ChattingApi.createRequest(this, ApiEndpoint.Logout, HttpMethod.PUT, values)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DraviTiaAccountCallback(this))
        disposables.add(disposable)
    }

    /** Shows a fetched pool: the first fetch starts a new deck (or the empty view), later ones join the deck. */
    fun showDraviTia(initFetch: Boolean, profiles: JSONArray) {
        // Finds the deck among the fragments the fragment manager currently holds. It is null
        // before the first deck is shown or after resetPool.
        val deck = supportFragmentManager.fragments.find { it is DraviTiaFragment } as DraviTiaFragment?
        if (!initFetch && deck != null) {
            // A prefetched page is appended to the deck's profiles list one JSON object at a time.
            for (i in 0 until profiles.length()) deck.profiles.add(profiles.getJSONObject(i))
        } else if (profiles.length() == 0) {
            // An initial fetch that returns no profiles shows the empty view instead of a deck,
            // even if a deck is still attached.
            showEmptyView()
        } else {
            (findCachedView(R.id.dating_pool_empty_view) as RelativeLayout).visibility = View.GONE
            (findCachedView(R.id.dating_pool_empty_view) as RelativeLayout).alpha = 0f
            // Builds a new deck from the array as a JSON string under "draviTiaList", the same key
            // initContent uses for the intent's pool data.
            val fragment = DraviTiaFragment()
            // The array is passed as one JSON string in the fragment's arguments.
            fragment.arguments = Bundle().apply { putString("draviTiaList", profiles.toString()) }
            showFragment(fragment, getString(R.string.app_name))
        }
    }

    /** Drops the shown card deck, so that the next fetch starts a new one. */
    fun resetPool() {
        // The removal is committed asynchronously, so a fetch started right away may still find
        // the old deck until the transaction runs.
        supportFragmentManager.fragments.find { it is DraviTiaFragment }?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    /**
     * Decides what the main area shows for a record that already exists, and first clears the
     * photo-picker step if it is still attached.
     */
    fun initContent() {
        (findCachedView(R.id.toolbar_image_right) as ImageButton).visibility = View.VISIBLE

        // Loading is shown first. fetchDraviTia, showEmptyView or the hidden branch each hide it
        // again.
        showLoading()
        // Removing the photo picker also removes the overlay it used, because registration is over
        // at this point.
        supportFragmentManager.fragments.find{it is PhotoPickerFragment}?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
            removeStatusBarBackground()
        }
        userInfo?.let {
            // A user marked as hidden sees the test fragment instead of any deck.
            if (it.isVisible) {
                // A missing question count is treated as 0, which leads to the empty view.
                val testCnt = it.questionCount ?: 0
                if (testCnt >= 6) {
                    // When the launch intent already carries pool data, a deck is shown from it at
                    // once. The initial fetch below still runs and replaces that deck with a new
                    // one.
                    val data = intent.getStringExtra("draviTia")
                    if (data != null) {
                        val fragment = DraviTiaFragment()
                        val bundle = Bundle()
                        bundle.putString("draviTiaList", data)
                        fragment.arguments = bundle
                        showFragment(fragment, getString(R.string.app_name))
                    }

                    // Always an initial fetch, so showDraviTia starts a new deck (or the empty
                    // view).
                    fetchDraviTia(true, null)
                } else {
                    showEmptyView()
                }
            } else {
                // Loading is hidden here, because no fetch follows on this path.
                hideLoading()
                showTestFragment()
            }
        }
    }

    /**
     * Opens a chat room from push extras: both "roomId" and a non-zero "userSeqId" are needed. The
     * user's profile is loaded first, and UserProfileCallback with that room id handles it.
     */
    fun handleIntent(intent: Intent?) {
        // An intent with no "userSeqId" extra gives 0, which the check below rejects.
        val roomId = intent?.getStringExtra("roomId")
        val userSeqId = intent?.getIntExtra("userSeqId", 0)
        // A missing room id or a zero user id sends no request, but the extras are still removed
        // below.
        if (roomId != null && userSeqId != null && userSeqId != 0) {
            showLoading()
            val url = "https://api.app.example:11512" + String.format("/api/v1.0/users/%d", userSeqId)
            val disposable = Observable.create(
                ApiRequest(this, null, HttpMethod.GET, url, HttpBodyFormat.UrlEncoded)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { response ->
                    hideLoading()
                    if (response.code != 200 || response.body == null) handleApiError(response)
                    else UserProfileCallback(userSeqId, this, roomId, 0).accept(response)
                }
            disposables.add(disposable)
        }
        // The extras are removed from the activity's own intent, not from the argument, so a later
        // handleIntent(intent) from the version check does not open the same room again.
        getIntent().removeExtra("roomId")
        getIntent().removeExtra("userSeqId")
    }

    /**
     * Hides loading and opens the chat screen for this room and matched user. Nothing is launched
     * for a result here.
     */
    fun openChatRoom(userInfo: UserInfo, roomId: String) {
        hideLoading()
        val intent = Intent(this, ChattingActivity::class.java)
        intent.putExtra("roomType", ContentType.Chatting)
        intent.putExtra("roomId", roomId)
        intent.putExtra("matchUserInfo", userInfo)
        startActivity(intent)
    }

    /**
     * Sends one swipe to the server: Nice and Pass map to their endpoints, and any other reaction
     * returns without a request.
     */
    fun sendPoolChoice(opseqid: Int, h: MatchReaction) {
        // The early return inside the when stops the whole method, so no request is sent.
        val type = when(h) {
            MatchReaction.Nice -> ApiEndpoint.DraviTiaNice
            MatchReaction.Pass -> ApiEndpoint.DraviTiaPass
            else -> { return }
        }

        // The profile id is sent as "opseqid".
        val values = ContentValues()
        values.put("opseqid", opseqid)
        // The answer goes to MultiCallback with the reaction and code 4.
        val disposable = ChattingApi.createRequest(this, type, HttpMethod.PUT, values)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MultiCallback(h, this, 4))
        disposables.add(disposable)
    }
}
