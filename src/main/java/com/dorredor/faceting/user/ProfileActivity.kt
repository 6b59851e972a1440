/*
 * Shows one user's profile and, when the id passed in the intent equals the activity's own
 * userSeqId, lets that user edit and save it. onCreate lays the screen out under the system bars,
 * picks either the own-profile or the other-profile view set, and wires listener objects that each
 * receive this activity. It then calls updateEditMode and fetchUserInfo. Server calls are RxJava
 * observables built from request objects; they run on the io scheduler, deliver on the main thread
 * and are held in one CompositeDisposable that onDestroy disposes. Picker screens report back
 * through onActivityResult, which stores the paths, coordinates and flags that saveProfile and
 * uploadDraviTiaPhoto read later.
 */
package com.dorredor.faceting.user

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.core.Observable

import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.databinding.DataBindingUtil

import api.BodyFormat
import api.ContentType
import api.HttpMethod
import api.PhotoType
import api.UploadRequest

import app.callback.CallbackDispatcher
import app.callback.DispatchRunnable
import app.callback.ResultCallback
import app.callback.ResponseHandler

import app.mylist.chat.ChatRoom

import com.bumptech.glide.Glide
import com.dorredor.faceting.R
import com.dorredor.faceting.chatting.ChattingActivity
import com.dorredor.faceting.common.AtLastActivity

import app.profile.databinding.ProfileBindingBase as ActivityProfileBinding
import app.callbacks.TaskRunner
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.ColorFilterTransformation

import input.ByteLimitFilter


import io.realm.Realm

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

import app.listeners.AboutByteCountWatcher
import app.listeners.PoolRegistrationClickListener
import app.listeners.ProfileActionClickListener
import app.listeners.ProfileButtonClickListener
import app.listeners.ProfileLoadCallback
import app.listeners.ProfileOptionClickListener
import app.listeners.ProfileResponseHandler
import app.listeners.UserInfo

import sa.ApiRequest


class ProfileActivity : AtLastActivity() {
    companion object {
        /**
         * Zero serves several roles: the padding on three sides, the default for a missing
         * userSeqId extra and the flag passed to the response handler. Plus one, it is also the
         * step that lowers an age.
         */
        const val DEFAULT_FLAG = 0
    }

    /**
     * Resolved on first use. The display branch of updateEditMode uses it to hide the keyboard,
     * and onCreate reaches that branch, so the service is fetched during onCreate.
     */
    val inputMethodManager by lazy {
        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }
    /**
     * Holds every server subscription started here. After onDestroy disposes it, anything added
     * later is disposed at once instead of running.
     */
    @JvmField val compositeDisposable = CompositeDisposable()

    /**
     * Request codes matched against requestCode in onActivityResult; each one selects the branch
     * that reads the returned intent.
     */
    @JvmField val profilePhotoRequestCode = 0x305E
    @JvmField val locationRequestCode = 0x305F
    @JvmField val draviTiaRequestCode = 0x3060
    val editRequestCode = 0x3061

    /**
     * Set from the photo picker results. The DraviTia path is the file that uploadDraviTiaPhoto
     * sends, and each changed flag becomes true once a new image has been returned.
     */
    @JvmField var profilePhotoPath: String? = null
    @JvmField var draviTiaPhotoPath: String? = null
    @JvmField var profilePhotoChanged = false
    @JvmField var draviTiaPhotoChanged = false

    lateinit var binding: ActivityProfileBinding

    @JvmField var datePickerDialog: DatePickerDialog? = null

    /**
     * Profile of the user being shown, filled after loading. Its urls are photo fallbacks, and its
     * userSeqId is used for refetching and for opening chat.
     */
    @JvmField var matchUserInfo: UserInfo? = null
    /**
     * Null means no usable coordinate, and saveProfile then leaves the field out of the request.
     */
    var latitude: Double? = null
    var longitude: Double? = null
    /**
     * False at start, so the call to updateEditMode in onCreate begins in display mode.
     */
    @JvmField var editMode: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // let the layout extend under the system bars
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        super.onCreate(savedInstanceState)
        // The content view must be set before any findViewById call below can find the views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_profile)

        val toolbar: View = findViewById(R.id.profile_toolbar)
        // These params replace whatever the layout gave the toolbar, so only the width, the height
        // and the top margin set below survive.
        val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // getIdentifier returns 0 when the resource is absent, hence the > 0 checks. The status
        // bar height becomes the toolbar's top margin, so the toolbar is not drawn under the bar
        // that the window flag lets content reach.
        val statusHeightId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (statusHeightId > 0) params.topMargin = resources.getDimension(statusHeightId).toInt()
        toolbar.layoutParams = params

        val mainLinear = findViewById<LinearLayout>(R.id.profile_sub_main)
        // Padding is added only when the container sits in a LinearLayout. The navigation bar
        // height becomes bottom padding so the last rows stay above that bar.
        if (mainLinear.layoutParams is LinearLayout.LayoutParams) {
            val navHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (navHeightId > 0)
                mainLinear.setPadding(DEFAULT_FLAG, DEFAULT_FLAG, DEFAULT_FLAG,
                        resources.getDimension(navHeightId).toInt())
        }

        val actionBar = supportActionBar
        actionBar?.hide()

        // The done text button styled here is shown only in edit mode, because updateEditMode
        // toggles it.
        findViewById<ImageButton>(R.id.toolbar_image_left).setImageResource(R.mipmap.back)
        findViewById<TextView>(R.id.toolbar_image_title).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.toolbar_image_title).setText(R.string.profile)
        findViewById<Button>(R.id.toolbar_image_text_right).setTextColor(Color.WHITE)
        findViewById<Button>(R.id.toolbar_image_text_right).text = getString(R.string.done)

        findViewById<ImageButton>(R.id.toolbar_image_left).setOnClickListener(
                ProfileActionClickListener(this, 0)
        )
        val leftParent = findViewById<ImageButton>(R.id.toolbar_image_left).parent as View
        // Posted runnables run later on the main thread's queue, after onCreate returns and the
        // views are attached.
        leftParent.post(DispatchRunnable(this, leftParent, 5))
        val rightParent = findViewById<ImageButton>(R.id.toolbar_image_right).parent as View
        rightParent.post(TaskRunner(this, 3))

        // A missing extra gives 0, which shows the other-profile layout unless the own id is also
        // 0.
        val userSeqId = intent.getIntExtra("userSeqId", DEFAULT_FLAG)

        // Comparing the extra with the activity's own userSeqId chooses between the editable
        // own-profile layout and the read-only layout with a chat button.
        if (userSeqId == this.userSeqId) {
            // My Profile
            findViewById<ImageButton>(R.id.toolbar_image_right).setImageResource(R.mipmap.edit)
            findViewById<ImageButton>(R.id.toolbar_image_right).setOnClickListener(
                    ProfileActionClickListener(this, 2)
            )
            findViewById<Button>(R.id.toolbar_image_text_right).setOnClickListener(
                    ProfileButtonClickListener(this, 1)
            )
            findViewById<ImageButton>(R.id.profile_photo_edit).setOnClickListener(
                    PoolRegistrationClickListener(this, 0)
            )

            // The own profile shows the detail block and its extra section and hides the two
            // summary blocks; the other branch does the reverse.
            findViewById<LinearLayout>(R.id.profile_simple_info).visibility = View.GONE
            findViewById<LinearLayout>(R.id.profile_detail_info).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.profile_more_info).visibility = View.GONE

            findViewById<RelativeLayout>(R.id.profile_my_more_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.profile_detail_birth).setOnClickListener(
                    ProfileOptionClickListener(this, 1)
            )
            findViewById<TextView>(R.id.profile_detail_location).setOnClickListener(
                    ProfileActionClickListener(this, 3)
            )
            // The label starts at 700 Bytes before anything is typed. The watcher and the filter
            // attached next both receive the about field or the UTF-8 charset.
            findViewById<TextView>(R.id.profile_my_about_byte_count).text = String.format("%d Bytes", 700)
            val about = findViewById<EditText>(R.id.profile_my_about)
            about.addTextChangedListener(AboutByteCountWatcher(this, about))
            // Assigning filters replaces any filters set in the layout.
            about.filters = arrayOf<InputFilter>(ByteLimitFilter(this, Charsets.UTF_8))
            findViewById<Button>(R.id.profile_my_tag_reselect).setOnClickListener(
                    ProfileButtonClickListener(this, 2)
            )
            findViewById<Button>(R.id.profile_my_dating_pool_photo_reselect).setOnClickListener(
                    PoolRegistrationClickListener(this, 1)
            )
            findViewById<Button>(R.id.profile_withdrawal).setOnClickListener(
                    ProfileOptionClickListener(this, 2)
            )
        } else {
            // Another Profile
            findViewById<ImageButton>(R.id.toolbar_image_right).setImageResource(R.mipmap.chat)
            findViewById<ImageButton>(R.id.toolbar_image_right).setOnClickListener(
                    ProfileButtonClickListener(this, 3)
            )

            findViewById<LinearLayout>(R.id.profile_simple_info).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.profile_detail_info).visibility = View.GONE
            findViewById<LinearLayout>(R.id.profile_more_info).visibility = View.VISIBLE

            findViewById<RelativeLayout>(R.id.profile_my_more_info).visibility = View.GONE
        }
        // Runs for both layouts, so another user's profile also gets the display-mode visibility
        // of the toolbar buttons.
        updateEditMode()
        // The load is asynchronous: the views above are wired before ProfileLoadCallback fills
        // them on the main thread.
        fetchUserInfo(userSeqId)

        findViewById<ImageView>(R.id.profile_photo).setOnClickListener(
                ProfileOptionClickListener(this, 0)
        )
        findViewById<ImageView>(R.id.profile_dating_pool_photo).setOnClickListener(
                ProfileActionClickListener(this, 1)
        )
        findViewById<ImageButton>(R.id.profile_special).setOnClickListener(
                ProfileButtonClickListener(this, 0)
        )
    }

    /**
     * GETs one user by id. ApiRequest is the Observable source, so the request starts on the io
     * scheduler when subscribed below, and its result reaches ProfileLoadCallback, which gets the
     * same id, on the main thread.
     */
    fun fetchUserInfo(userSeqId: Int) {
        val baseUrl = "https://www.app-server.example:11512"
        val path = String.format("/api/v1.0/users/%d", userSeqId)
        val request = Observable.create(
                ApiRequest(this, null, HttpMethod.GET, baseUrl + path, BodyFormat.UrlEncoded)
        )
        // Registered in compositeDisposable so onDestroy can release it through dispose().
        compositeDisposable.add(
                request
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ProfileLoadCallback(this, userSeqId))
        )
    }

    /**
     * Reads the five displayed fields and refuses to send if any is empty. Otherwise it PUTs them,
     * with optional coordinates, to the record of the activity's own userSeqId; the reply goes to
     * ProfileResponseHandler.
     */
    fun saveProfile() {
        val name = findViewById<EditText>(R.id.profile_detail_name).text.toString()
        val birth = findViewById<TextView>(R.id.profile_detail_birth).text.toString()
        val job = findViewById<EditText>(R.id.profile_detail_job).text.toString()
        val about = findViewById<EditText>(R.id.profile_my_about).text.toString()
        val location = findViewById<TextView>(R.id.profile_detail_location).text.toString()

        // Checks stop at the first empty value, so one alert is shown and no request is made. A
        // value made only of spaces is not empty and passes.
        for (value in arrayOf(name, birth, job, about, location)) {
            if (value.isEmpty()) {
                showAlertDialog(null, getString(R.string.error_empty_input))
                return
            }
        }

        val baseUrl = "https://www.app-server.example:11512"
        // Uses the activity's own userSeqId, not the id from the intent, so the save targets that
        // id whichever profile is on screen.
        val path = String.format("/api/v1.0/users/%d", userSeqId)
        val values = ContentValues()
        values.put("username", name)
        values.put("birthday", birth)
        values.put("job", job)
        values.put("description", about)
        values.put("location", location)
        // Coordinates are sent only after a location result gave non-zero values; otherwise the
        // server gets only the location text.
        latitude?.let {
            values.put("latitude", it)
        }
        longitude?.let {
            values.put("longitude", it)
        }
        val request = Observable.create(
                ApiRequest(this, values, HttpMethod.PUT, baseUrl + path,
                        BodyFormat.UrlEncoded)
        )
        compositeDisposable.add(
                request
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ProfileResponseHandler(this, DEFAULT_FLAG))
        )
    }

    /**
     * Null gives the current date. SimpleDateFormat is lenient by default, so 20230230 parses as 2
     * March 2023, while text that does not start with a date makes parse throw ParseException.
     */
    fun parseBirthDate(birthDate: String?): Date {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        return birthDate?.let {
            sdf.parse(birthDate)
        } ?: Date()
    }

    /**
     * Age in whole years from a yyyyMMdd string, and null gives 0. Example: a birth of 20000615 on
     * 1 March 2024 first gives 2024 − 2000 = 24. The birthday moved into 2024 is day 167 while
     * today is day 61, so one is taken off and 23 is returned. Bad text throws from parse.
     */
    fun calculateAge(birthDate: String?): Int {
        birthDate ?: return 0
        val birthDay = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        birthDay.time = sdf.parse(birthDate)
        val today = Calendar.getInstance()
        var age = today.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR)
        // Both days of the year are read in this year, so a leap day shifts neither.
        birthDay.set(Calendar.YEAR, today.get(Calendar.YEAR))
        if (today.get(Calendar.DAY_OF_YEAR) < birthDay.get(Calendar.DAY_OF_YEAR)) {
            age -= DEFAULT_FLAG + 1
        }
        return age
    }

    fun uploadDraviTiaPhoto() {
        // The upload goes to the activity's own userSeqId. img_info carries a JSON array holding
        // one object, serialized to a string, that marks the image as number 1 and as the main
        // image.
        val path = String.format("/api/v1.0/users/%d/img", userSeqId)
        val record = JSONArray()
        val content = JSONObject()
        content.put("img_num", "1")
        content.put("img_name", "DraviTia.jpg")
        content.put("img_main", "Y")
        record.put(content)
        val values = ContentValues()
        values.put("img_type", "0001070202")
        values.put("img_info", record.toString())
        // draviTiaPhotoPath must already be set by the dating-pool result handler before this
        // runs.
        val observable = Observable.create(UploadRequest(path, applicationContext, PhotoType.DraviTia,
                values, File(draviTiaPhotoPath)))

        // Three callbacks are wired: CallbackDispatcher gets each result, ResultCallback gets any
        // error, and completion does nothing. UploadRequest holds the application context, which
        // outlives this activity. A null draviTiaPhotoPath makes the File constructor throw before
        // any request is made.
        compositeDisposable.add(
                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(CallbackDispatcher(this, 16),
                                ResultCallback(this, 10), Functions.EMPTY_ACTION)
        )
    }

    /**
     * Looks for a stored ChatRoom whose userSeqId is the shown user's. If one exists it opens
     * ChattingActivity at once; otherwise it shows a dialog fragment and asks the chat server for
     * the room, leaving ResponseHandler to continue with the matched user.
     */
    fun openChatRoom() {
        val realm = Realm.getDefaultInstance()
        val query = realm.where(ChatRoom::class.java)
        query.equalTo("userSeqId", matchUserInfo?.userSeqId)
        val chatRoom = query.findFirst()
        if (chatRoom != null) {
            val intent = Intent(this, ChattingActivity::class.java)
            intent.putExtra("roomType", ContentType.Chatting)
            // roomId is read while the Realm is still open, because Realm objects can no longer be
            // read once the instance is closed below.
            intent.putExtra("roomId", chatRoom.roomId)
            intent.putExtra("matchUserInfo", matchUserInfo)
            startActivity(intent)
        } else {
            showDialogFragment()
            // Throws if no profile has loaded yet, because the request needs the other user's id.
            val matchUser = matchUserInfo!!
            val baseUrl = "https://www.app-server.example:17070"
            val path = String.format("/chat/room/%d/%d", userSeqId, matchUser.userSeqId)
            compositeDisposable.add(
                    Observable.create(
                            ApiRequest(this, null, HttpMethod.GET, baseUrl + path, BodyFormat.UrlEncoded)
                    )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(ResponseHandler(this, matchUser, 6))
            )
        }
        // Closed on both paths, after the only read from chatRoom.
        realm.close()
    }

    /**
     * Each listed EditText gets both focus flags set to the editable value, so touch focus and
     * keyboard focus change together.
     */
    fun setEditTextsFocusable(editable: Boolean, vararg editTexts: EditText) {
        for (editText in editTexts) {
            if (editable) {
                editText.isFocusable = true
                editText.isFocusableInTouchMode = true
            } else {
                editText.isFocusable = false
                editText.isFocusableInTouchMode = false
            }
        }
    }

    /**
     * Switches shared views between two modes. Edit mode shows the done button, photo edit and
     * reselect buttons, input backgrounds and focus. Display mode removes backgrounds, turns off
     * focus and clicks, hides those buttons and closes the keyboard. Both branches set the same
     * views, so repeating a call leaves the screen as it was.
     */
    fun updateEditMode() {
        if (editMode) {
            // Edit
            findViewById<ImageButton>(R.id.toolbar_image_right).visibility = View.GONE
            findViewById<Button>(R.id.toolbar_image_text_right).visibility = View.VISIBLE

            findViewById<ImageButton>(R.id.profile_photo_edit).visibility = View.VISIBLE

            findViewById<EditText>(R.id.profile_detail_name).setBackgroundResource(R.drawable.profile_edit_input_bg)
            findViewById<TextView>(R.id.profile_detail_birth).setBackgroundResource(R.drawable.profile_edit_input_bg)
            findViewById<EditText>(R.id.profile_detail_job).setBackgroundResource(R.drawable.profile_edit_input_bg)
            findViewById<TextView>(R.id.profile_detail_location).setBackgroundResource(R.drawable.profile_edit_input_bg)
            // Birth and location are TextViews that act through their click listeners, so
            // clickable, not focus, is what turns them on.
            findViewById<TextView>(R.id.profile_detail_birth).isClickable = true
            findViewById<TextView>(R.id.profile_detail_location).isClickable = true
            setEditTextsFocusable(true, findViewById<EditText>(R.id.profile_detail_name),
                    findViewById<EditText>(R.id.profile_detail_job))

            findViewById<EditText>(R.id.profile_my_about).isFocusable = true
            findViewById<EditText>(R.id.profile_my_about).isFocusableInTouchMode = true
            findViewById<EditText>(R.id.profile_my_about).setBackgroundColor(ContextCompat.getColor(this, R.color.atLastSilver))
            findViewById<TextView>(R.id.profile_my_about_byte_count).visibility = View.VISIBLE

            findViewById<Button>(R.id.profile_my_tag_reselect).visibility = View.VISIBLE
            findViewById<Button>(R.id.profile_my_dating_pool_photo_reselect).visibility = View.VISIBLE

            findViewById<Button>(R.id.profile_withdrawal).visibility = View.VISIBLE
        } else {
            // Display
            findViewById<ImageButton>(R.id.toolbar_image_right).visibility = View.VISIBLE
            findViewById<Button>(R.id.toolbar_image_text_right).visibility = View.GONE

            findViewById<ImageButton>(R.id.profile_photo_edit).visibility = View.GONE

            // A null background removes the input box look so the values read as plain text.
            findViewById<EditText>(R.id.profile_detail_name).background = null
            findViewById<TextView>(R.id.profile_detail_birth).background = null
            findViewById<EditText>(R.id.profile_detail_job).background = null
            findViewById<TextView>(R.id.profile_detail_location).background = null
            findViewById<TextView>(R.id.profile_detail_birth).isClickable = false
            findViewById<TextView>(R.id.profile_detail_location).isClickable = false
            setEditTextsFocusable(false, findViewById<EditText>(R.id.profile_detail_name),
                    findViewById<EditText>(R.id.profile_detail_job))

            findViewById<EditText>(R.id.profile_my_about).isFocusable = false
            findViewById<EditText>(R.id.profile_my_about).isFocusableInTouchMode = false
            findViewById<EditText>(R.id.profile_my_about).setBackgroundColor(Color.TRANSPARENT)
            findViewById<TextView>(R.id.profile_my_about_byte_count).visibility = View.GONE

            findViewById<Button>(R.id.profile_my_tag_reselect).visibility = View.GONE
            findViewById<Button>(R.id.profile_my_dating_pool_photo_reselect).visibility = View.GONE

            findViewById<Button>(R.id.profile_withdrawal).visibility = View.GONE

            // Flag 0 hides the keyboard without conditions. Any window token of this screen would
            // do here; the about field's is used.
            inputMethodManager.hideSoftInputFromWindow(findViewById<EditText>(R.id.profile_my_about).windowToken, 0)
        }
    }

    /**
     * Only RESULT_OK results are handled; cancelled or other result codes are ignored, and
     * unmatched request codes fall through the inner when.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    editRequestCode -> {
                        editMode = false
                        updateEditMode()
                        // Refetches the shown user's id, or id 0 when no profile has loaded.
                        fetchUserInfo(matchUserInfo?.userSeqId ?: 0)
                    }

                    locationRequestCode -> {
                        val address: String? = data?.getStringExtra("address")
                        // getDoubleExtra gives 0.0 when the key is missing, and the next two lines
                        // turn 0.0 into null, so a coordinate of exactly zero counts as none.
                        // Example: latitude 0.0 and longitude 127.0 store null and 127.0.
                        val latitude: Double? = data?.getDoubleExtra("latitude", 0.0)
                        val longitude: Double? = data?.getDoubleExtra("longitude", 0.0)
                        this.latitude = latitude?.takeIf { it != 0f.toDouble() }
                        this.longitude = longitude?.takeIf { it != 0f.toDouble() }
                        // The whole address is shown; a null address shows the unknown string instead.
                        val location: String = address ?: getString(R.string.unknown)
                        findViewById<TextView>(R.id.profile_detail_location).text = location
                        // Saves at once, so picking a location sends all five fields. If one is
                        // empty, the alert shows and the new location stays only on screen.
                        saveProfile()
                    }

                    profilePhotoRequestCode -> {
                        profilePhotoPath = data?.getStringExtra("profilePhotoPath")
                        profilePhotoChanged = true
                        // fall back to the current photo, then to the default image resource
                        val photo: Any = profilePhotoPath ?: matchUserInfo?.url ?: R.drawable.default_profile_photo
                        // The same source is loaded twice: a circle-cropped avatar with a
                        // cross-fade, and then a blurred, tinted copy for the wall behind it, with
                        // a placeholder of that tint while it loads.
                        Glide.with(this)
                                .load(photo)
                                .centerCrop()
                                .apply(RequestOptions.circleCropTransform())
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(findViewById<ImageView>(R.id.profile_photo))
                        Glide.with(this)
                                .load(photo)
                                .placeholder(ColorDrawable(Color.parseColor("#CCB994E5")))

                                .centerCrop()
                                .apply(RequestOptions.bitmapTransform(
                                        MultiTransformation(
                                                BlurTransformation(),
                                                ColorFilterTransformation(Color.parseColor("#CCB994E5"))
                                        ))

                                )
                                .into(findViewById<ImageView>(R.id.profile_photo_wall))
                    }

                    // The chosen path is kept for uploadDraviTiaPhoto, and the changed flag
                    // records that a new image was picked.
                    draviTiaRequestCode -> {
                        draviTiaPhotoPath = data?.getStringExtra("draviTiaPhotoPath")
                        draviTiaPhotoChanged = true
                        // fall back to the current photo, then to the default image resource
                        val photo: Any = draviTiaPhotoPath ?: matchUserInfo?.datingUrl ?: R.drawable.default_profile_photo
                        // Only the dating pool preview changes here; no upload is started.
                        Glide.with(this)
                                .load(photo)
                                .centerCrop()
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(findViewById<ImageView>(R.id.profile_dating_pool_photo))
                    }
                }
            }
        }
    }

    /**
     * Back first leaves edit mode without saving, keeping any typed text on screen. Only in
     * display mode does it close the screen.
     */
    override fun onBackPressed() {
        when (editMode) {
            true -> {
                editMode = false
                updateEditMode()
            }
            else -> super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Disposing before super stops pending requests, so their callbacks do not reach this
        // destroyed activity.
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
