/*
 * Hosts a three-page pager of chat rooms, matches and likes, under a tab strip whose custom tab
 * views carry badge counts. Each page fetches its list from the server through an Rx request that
 * runs on the io scheduler and is observed on the main thread, and every subscription is kept in
 * compositeDisposable so onDestroy can dispose of them together. onResume registers the push
 * receiver and reloads whichever page is showing with that page's remembered sort order, and
 * onPause unregisters the receiver. Sort choices return through onActivityResult, where
 * SortOrder.None turns on delete mode for the like page instead of reloading. The adapter's
 * updateMatchList and updateLikeList refill the match and like pages in place.
 */
package com.dorredor.faceting.myList

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.core.Observable

import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.core.content.ContextCompat
import android.graphics.Rect
import android.view.TouchDelegate
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import api.ApiEndpoint
import api.ChattingApi
import api.ContentType
import api.HttpMethod
import api.SortOrder

import app.callback.CallbackDispatcher
import app.callback.ResponseHandler
import app.callback.ResultHandler
import app.callback.ResultCallback
import app.mylist.chat.BadgeCountCallback
import app.mylist.chat.ChatRoom
import app.mylist.chat.MyListBroadcastReceiver
import app.mylist.chat.MyListTabListener
import app.mylist.chat.RoomListCallback
import app.dravitia.MultiClickListener
import app.dravitia.UserProfileCallback
import app.melvavex.ClickHandler
import app.events.CallbackHub
import app.listeners.UserInfo
import sa.ApiRequest
import app.callbacks.TaskRunner

import com.google.android.material.tabs.TabLayout
import com.dorredor.faceting.R
import com.dorredor.faceting.chatting.ChattingActivity
import com.dorredor.faceting.common.AtLastActivity
import com.dorredor.faceting.user.ProfileActivity

import io.realm.Realm
import mylist.ChattingListFragment
import mylist.MyListLikeFragment
import mylist.MyListMatchFragment
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.properties.Delegates
import kotlin.reflect.KProperty

/**
 * Implements the listener interface of each of the three page fragments, so actions taken inside a
 * page (open, delete, refresh, like) arrive here as method calls.
 */
class MyListActivity : AtLastActivity(), ChattingListFragment.ChattingListener,
    MyListMatchFragment.OnMyListMatchListener, MyListLikeFragment.OnMyListLikeListener {
    /**
     * Delegates.notNull makes reading realm, menuList or menuListAdapter before onCreate assigns
     * them throw IllegalStateException instead of returning null.
     */
    var realm: Realm by Delegates.notNull()
    var menuList: Array<String> by Delegates.notNull()
    var menuListAdapter: MyListPagerAdapter by Delegates.notNull()
    /**
     * True while the like page is in delete mode. onActivityResult sets it when SortOrder.None
     * comes back, and resetEditMode clears it, and both push the new value to the adapter through
     * setDeleteMode.
     */
    var editMode = false
    /**
     * Non-null only between registration in onResume and unregistration in onPause, and the null
     * check in onResume relies on this so the receiver is not registered twice.
     */
    var pushReceiver: MyListBroadcastReceiver? = null
    /**
     * The receiver is registered for this action only, so broadcasts sent with any other action do
     * not reach it.
     */
    val pushAction = "com.dorredor.faceting.push"
    /**
     * onActivityResult handles a sort result only when its request code equals this value.
     */
    val orderRequestCode: Int = 0xf0c
    /**
     * Sent as request_cnt, the number of items asked for in each match or like request.
     */
    val UPDATE_SEQ = 10
    // 일단 기본값은 최신순으로 한다.
    var roomOrder: SortOrder = SortOrder.Newest
    /**
     * Each page keeps its own order, so onResume and the refresh callbacks reload a page with the
     * order last chosen for that page, whatever the other pages use.
     */
    var matchOrder: SortOrder = SortOrder.Newest
    var likeOrder: SortOrder = SortOrder.Newest
    val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Holds the page fragments at fixed indices: 0 for chat rooms, 1 for matches, 2 for likes.
     * updateMatchList, updateLikeList and setDeleteMode depend on these indices.
     */
    inner class MyListPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
        // 대화방 목록, 매칭 목록, 및 좋아요 목록 순서대로 fragment를 추가한다.
        @JvmField val fragments = ArrayList<Fragment>().apply {
            add(ChattingListFragment())
            add(MyListMatchFragment())
            add(MyListLikeFragment())
        }

        // The page count comes from the menu titles rather than from fragments, so my_list_menus
        // must hold no more than three entries, in the same order as the fragments, or getItem runs
        // past the list.
        override fun getCount(): Int = menuList.size
        // Returns the instance stored in fragments instead of building a new one, so the pager
        // shows the same object that the update methods reach.
        override fun getItem(index: Int): Fragment = fragments[index]

        // After a restore the pager shows the fragments it kept, not the new ones above, so the
        // list holds whichever fragment each page really shows.
        override fun instantiateItem(container: android.view.ViewGroup, position: Int): Any =
            super.instantiateItem(container, position).also { fragments[position] = it as Fragment }

        // Replaces the match page's items with list, or empties the page when list is null, then
        // redraws it and stops the pull-to-refresh spinner. The safe cast makes this do nothing if
        // index 1 holds another fragment type. requireView throws if the fragment's view does not
        // exist, so this may run only while that page's view is alive.
        fun updateMatchList(list: Collection<JSONObject>?) {
            val matchFragment = fragments[1] as? MyListMatchFragment
            matchFragment?.apply {
                matchList.clear()
                if (list != null)
                    matchList.addAll(list)
                // 목록 표시여부 갱신
                updateEmptyState()

                // The list was changed in place, so the adapter is told that everything may have
                // changed and redraws every row.
                getMatchListAdapter().notifyDataSetChanged()
                requireView().findViewById<SwipeRefreshLayout>(R.id.my_list_match_swipe_layout).let {
                    it.isRefreshing = false // update가 완료되었다는 것을 표시한다.
                }
            }
        }

        // Same steps as updateMatchList for the like page at index 2, except that it first calls
        // showContent on the fragment.
        fun updateLikeList(list: Collection<JSONObject>?) {
            val likeFragment = fragments[2] as? MyListLikeFragment
            likeFragment?.apply {
                showContent() // 정보가 가져왔으면 표시를 해준다.
                likeList.clear()
                if (list != null)
                    likeList.addAll(list)
                // 목록 표시여부 갱신
                updateEmptyState()

                getLikeListAdapter().notifyDataSetChanged()
                requireView().findViewById<SwipeRefreshLayout>(R.id.my_list_like_swipe_layout).let {
                    it.isRefreshing = false // update가 완료되었다는 것을 표시한다.
                }
            }
        }

        // Switches the like page between normal and delete display and redraws every row so each
        // row picks up the flag. It does nothing if index 2 is not a MyListLikeFragment.
        fun setDeleteMode(enabled: Boolean) {
            val likeFragment = fragments[2] as? MyListLikeFragment
            likeFragment?.apply {
                deleteMode = enabled
                getLikeListAdapter().notifyDataSetChanged()
            }
        }
    }

    /**
     * Fetches the profile of opUserSeqId and passes the response, together with roomKey, to
     * UserProfileCallback. The dialog shown here stays up until something dismisses it, and
     * openChattingRoom is one such place.
     */
    fun loadUserInfo(opUserSeqId: Int, roomKey: String?) {
        // user seq id를 이용해서 프로필 정보를 가져오도록 한다.
        showDialogFragment() // dialog를 표시한다.
        // The id fills the %d in the path, so id 42 gives a path ending in /api/v1.0/users/42.
        val apiUrl = "https://www.service-host.example:11512${String.format("/api/v1.0/users/%d", opUserSeqId)}"
        val apiRequest = ApiRequest(this@MyListActivity, null, HttpMethod.GET, apiUrl)

        // Adding the subscription to compositeDisposable means it is disposed in onDestroy, after
        // which its callback no longer receives results.
        compositeDisposable.add(
            Observable.create(apiRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UserProfileCallback(opUserSeqId, this@MyListActivity, roomKey, 1))
        )
    }

    /**
     * Starts ChattingActivity for the room roomKey with the other user's UserInfo attached as an
     * extra. Putting UserInfo into an Intent requires it to be Serializable or Parcelable.
     */
    fun openChattingRoom(opUserInfo: UserInfo, roomKey: String) {
        // 채팅방에 들어가는 과정에서 dialog가 있을시는 없애도록 한다.
        dismissDialogFragment()

        // 해당 채팅방을 open하도록 한다.
        val intent = Intent(this@MyListActivity, ChattingActivity::class.java).apply {
            putExtra("roomType", ContentType.Chatting)
            putExtra("roomId", roomKey)
            putExtra("matchUserInfo", opUserInfo)
        }
        startActivity(intent)
    }

    /**
     * Every list load calls this first, so the tab badge counts are requested again whenever any
     * page reloads.
     */
    fun refreshBadge() {
        // 뱃지 정보를 서버로 부터 가져온다.
        val apiRequest = ChattingApi.createRequest(this@MyListActivity, ApiEndpoint.Badge, HttpMethod.GET, null)

        // ChattingApi.createRequest already returns an observable, unlike the ApiRequest paths,
        // which are wrapped with Observable.create.
        compositeDisposable.add(
            apiRequest.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BadgeCountCallback(this@MyListActivity, 0))
        )
    }

    /**
     * The order is only stored in roomOrder for later reloads. The request path carries just
     * userSeqId, and the reply goes to CallbackDispatcher.
     */
    fun loadRoomList(order: SortOrder) {
        // 뱃지 정보를 갱신한다.
        refreshBadge()

        roomOrder = order // 현재 정렬 순서를 저장한다.
        // 채팅방 목록을 서버로 부터 가져온다.
        val apiUrl = "https://www.service-host.example:17070${String.format("/chat/room/%d", userSeqId)}"
        val apiRequest = ApiRequest(this@MyListActivity, null, HttpMethod.GET, apiUrl)

        // An explicit error consumer and an empty completion action are given here, so errors go
        // to CallbackHub.ERROR_LOG and not to RxJava's global error handler.
        compositeDisposable.add(
            Observable.create(apiRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CallbackDispatcher(this@MyListActivity, 14), CallbackHub.ERROR_LOG, Functions.EMPTY_ACTION)
        )
    }

    /**
     * matchOrder is updated before the request is sent, so a later onResume or
     * onMatchRefreshRequested reuses the new order even if this request fails. The request asks
     * for UPDATE_SEQ items sorted by order.code.
     */
    fun loadMatchList(order: SortOrder) {
        refreshBadge()

        // 현재 순서를 저장한다.
        val oldOrder = matchOrder
        matchOrder = order
        // 매칭 목록을 서버로 부터 가져온다.
        val params = ContentValues().apply {
            put("ordertype", order.code)
            put("request_cnt", UPDATE_SEQ) // 한번에 10개씩 가져오도록 한다.
        }

        compositeDisposable.add(
            ChattingApi.createRequest(this@MyListActivity, ApiEndpoint.MatchList, HttpMethod.GET, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResultHandler(this@MyListActivity, 10))
        )
    }

    /**
     * Mirrors loadMatchList for the like page: it sends a GET to the DraviTiaNice endpoint, the
     * same endpoint that onLikeProfileClicked calls with PUT, and the reply goes to
     * ResultCallback.
     */
    fun loadLikeList(order: SortOrder) {
        refreshBadge()

        // 현재 순서를 저장한다.
        val oldOrder = likeOrder
        likeOrder = order
        // 좋아요 목록을 서버로 부터 가져온다.
        val params = ContentValues().apply {
            put("ordertype", order.code)
            put("request_cnt", UPDATE_SEQ) // 한번에 10개씩 가져오도록 한다.
        }

        compositeDisposable.add(
            ChattingApi.createRequest(this@MyListActivity, ApiEndpoint.DraviTiaNice, HttpMethod.GET, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResultCallback(this@MyListActivity, 9))
        )
    }

    /**
     * The path combines the current user's id, the other user's id and the room id. For ids 7 and
     * 9 and room abc it ends in /chat/room/7/9/abc. The chatRoom itself is also handed to
     * ResponseHandler.
     */
    fun deleteChatRoom(chatRoom: ChatRoom) {
        // 채팅방을 삭제하도록 한다.
        val apiUrl = "https://www.service-host.example:17070" + String.format("/chat/room/%d/%d", userSeqId, chatRoom.userSeqId) + "/${chatRoom.getRoomId()}"
        val apiRequest = ApiRequest(this@MyListActivity, null, HttpMethod.DELETE, apiUrl)

        compositeDisposable.add(
            Observable.create(apiRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResponseHandler(this@MyListActivity, chatRoom, 4))
        )
    }

    /**
     * Relies on each tab's custom view being the my_list_tab_badge RelativeLayout set in onCreate,
     * with the title TextView at child 0 and the badge TextView at child 1. A tab without that
     * view makes the cast throw. A count of 0 or less hides the badge, while a positive count
     * shows its number.
     */
    fun updateTabBadge(tabPos: Int, newbadge: Int) {
        val tab = findViewById<TabLayout>(R.id.my_list_tab).getTabAt(tabPos)
        tab?.let {
            val badge = (it.customView as RelativeLayout).getChildAt(1) as TextView
            // 개수에 따라 숫자를 표시하도록 한다.
            badge.text = newbadge.toString()
            badge.visibility = if (newbadge > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Parses text of the form yyyy-MM-dd HH:mm:ss in the default time zone. Null, empty or
     * unparsable input returns the current time instead of throwing.
     */
    fun parseDate(strDate: String?): Date {
        return try {
            if (strDate == null || strDate.isNullOrEmpty()) Date()
            else
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(strDate)
        }
        catch (e: Exception) {
            Date()
        }
    }

    /**
     * Leaves delete mode by restoring the edit icon and clearing the like page's delete flag.
     * onLikeRefreshRequested calls this, so a like refresh always ends with delete mode off.
     */
    fun resetEditMode() {
        findViewById<ImageButton>(R.id.toolbar_image_right).apply {
            setImageResource(R.drawable.icon_my_list_edit)
        }

        editMode = false
        menuListAdapter.setDeleteMode(editMode)
    }

    /**
     * The order of steps matters here: tabs are added before their badge views are attached, and
     * menuList is set before the adapter is created because getCount reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 상태 표시줄은 표시를 하되, 내용이 그위에 표시되도록 한다.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_list)

        supportActionBar?.hide()

        // toolbar를 설정하도록 한다.
        findViewById<FrameLayout>(R.id.my_list_toolbar).apply {
            var layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // Looks up the platform's status_bar_height dimension by name. If it is not found, the
            // id is 0 and the toolbar keeps a zero top margin.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                layoutParams.topMargin = resources.getDimension(resourceId).toInt()
            }
            this.layoutParams = layoutParams
        }

        findViewById<ImageButton>(R.id.toolbar_image_left).apply {
            setImageResource(R.drawable.toolbar_back)
        }
        findViewById<TextView>(R.id.toolbar_image_title).apply {
            text = getString(R.string.my_list)
            setTextColor(ContextCompat.getColor(this@MyListActivity, android.R.color.white))
        }
        findViewById<ImageButton>(R.id.toolbar_image_right).apply {
            setImageResource(R.drawable.icon_my_list_edit)
        }

        findViewById<ImageButton>(R.id.toolbar_image_left).setOnClickListener(
            MultiClickListener(this@MyListActivity, 13))
        findViewById<ImageButton>(R.id.toolbar_image_right).setOnClickListener(
            ClickHandler(this@MyListActivity, 12))

        // Posted so that it runs after layout, because before layout getHitRect yields an empty
        // rectangle.
        findViewById<ImageButton>(R.id.toolbar_image_left).post {
            // The back button's touch area grows by 100px on every side, as the edit button's does.
            val rect = Rect()
            val left = findViewById<ImageButton>(R.id.toolbar_image_left)
            left.getHitRect(rect)
            // Negative insets enlarge the rectangle, so a 48 by 48 hit rect becomes 248 by 248.
            rect.inset(-100, -100)
            (left.parent as View).touchDelegate = TouchDelegate(rect, left)
        }
        findViewById<ImageButton>(R.id.toolbar_image_right).post(
            TaskRunner(this@MyListActivity, 3)
        )

        // The Realm instance opened here is closed in onDestroy, and each getDefaultInstance call
        // must be matched by one close.
        realm = Realm.getDefaultInstance()
        // my list menu를 가져와서 tab으로 적용되도록 한다.
        menuList = resources.getStringArray(R.array.my_list_menus)

        // tab을 채우도록 한다.
        for (title in menuList)
            findViewById<TabLayout>(R.id.my_list_tab).let {
                it.addTab(it.newTab().setText(title))
            }

        // tab에 대한 layout을 변경하도록 한다.
        findViewById<TabLayout>(R.id.my_list_tab).let { tabLayout ->
            val layoutInflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

            for (i in 0 until tabLayout.tabCount) {
                // 각 tab에 badge가 포함된 view를 적용한다.
                tabLayout.getTabAt(i)?.let {
                    // The title TextView must stay at child 0 and the badge TextView at child 1 of
                    // this layout, because this loop and updateTabBadge look up the children by
                    // position.
                    val customView = layoutInflater.inflate(R.layout.my_list_tab_badge, null) as RelativeLayout
                    it.setCustomView(customView)

                    (customView.getChildAt(0) as TextView).let { textView ->
                        textView.setTextColor(Color.WHITE)
                        textView.text = it.text
                        // 첫번째 tab은 bold와 큰 글씨로 변경하도록 한다.
                        if (i == 0) {
                            textView.setTypeface(null, Typeface.BOLD)
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
                        }
                        else {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
                        }
                    }
                }
            }
        }

        // main page에 따라서 해당 menu가 적용되도록 한다.
        menuListAdapter = MyListPagerAdapter(supportFragmentManager)
        // No initial list load happens here. onResume runs next and loads page 0 with roomOrder,
        // which is Newest on first start.
        findViewById<ViewPager>(R.id.my_list_pager).adapter = menuListAdapter

        // tab과 새로운 view pager를 연결하도록 한다.
        findViewById<ViewPager>(R.id.my_list_pager).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.my_list_tab)))
        findViewById<TabLayout>(R.id.my_list_tab).addOnTabSelectedListener(
            MyListTabListener(this@MyListActivity)
        )
    }

    /**
     * Closes realm and disposes of every pending request before super.onDestroy, so subscribed
     * callbacks stop receiving results once teardown starts.
     */
    override fun onDestroy() {
        realm.close()
        compositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        if (pushReceiver == null) {
            // push 정보를 얻어오기 위해서 receiver를 적용하도록 한다.
            val intentFilter = IntentFilter()

            intentFilter.addAction(pushAction)
            pushReceiver = MyListBroadcastReceiver(this@MyListActivity)
            registerReceiver(pushReceiver, intentFilter)
        }

        // 현재 페이지 정보를 알아내서, 해당 정보를 업데이트 하도록 한다.
        val viewPager = findViewById<ViewPager>(R.id.my_list_pager)
        // Looks up the fragment at the pager's current index, so that page is reloaded with its
        // own stored order. After instantiateItem has replaced entries, this is the fragment
        // actually on screen.
        val curFragment = menuListAdapter.fragments[viewPager.currentItem]
        if (curFragment is ChattingListFragment) {
            loadRoomList(roomOrder)
        }
        else if (curFragment is MyListMatchFragment) {
            loadMatchList(matchOrder)
        }
        else if (curFragment is MyListLikeFragment) {
            loadLikeList(likeOrder)
        }
    }

    override fun onPause() {
        super.onPause()

        pushReceiver?.let {
            unregisterReceiver(it)
            pushReceiver = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK result is acted on, so a cancelled sort screen leaves the lists, the
        // stored orders and edit mode unchanged.
        if (resultCode == RESULT_OK) {
            // 선택된 정렬 순서를 이용하여 갱신을 하도록 한다.
            when (requestCode) {
                orderRequestCode -> {
                    // The orderType extra must be a serialized SortOrder. The as cast throws if
                    // data or the extra is missing.
                    val order = data?.getSerializableExtra("orderType") as SortOrder
                    // view pager를 이용하여 현재 위치를 알도록 한다.
                    val viewPager = findViewById<ViewPager>(R.id.my_list_pager)
                    val curFragment = menuListAdapter.fragments[viewPager.currentItem]
                    // SortOrder.None enters delete mode. Through setDeleteMode this affects only
                    // the like page, whichever page is showing.
                    if (order == SortOrder.None) {
                        // edit mode로 변경하도록 한다.
                        findViewById<ImageButton>(R.id.toolbar_image_right).apply {
                            setImageResource(R.drawable.icon_edit_done)
                        }
                        editMode = true
                        menuListAdapter.setDeleteMode(editMode)
                    }
                    else {
                        // 선택된 순서로 목록을 다시 가져온다.
                        if (curFragment is ChattingListFragment) {
                            loadRoomList(order)
                        }
                        else if (curFragment is MyListMatchFragment) {
                            loadMatchList(order)
                        }
                        else if (curFragment is MyListLikeFragment) {
                            loadLikeList(order)
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the user's profile with no room key attached.
     */
    override fun onLikeItemClicked(userSeqId: Int) {
        // 해당 사용자의 상세정보를 보도록 한다.
        loadUserInfo(userSeqId, null)
    }

    /**
     * Opens ProfileActivity with the same userSeqId extra that onMatchItemClicked uses.
     */
    override fun onLikeUnlikeRequested(opUserSeqId: Int) {
        // 해당 상대의 프로필 정보를 표시하는 화면으로 이동하도록 한다.
        val intent = Intent(this@MyListActivity, ProfileActivity::class.java).apply {
            putExtra("userSeqId", opUserSeqId)
        }
        startActivity(intent)
    }

    /**
     * Sends a DELETE for opUserSeqId to the dating_pool nice path and passes the reply to
     * BadgeCountCallback, the same class refreshBadge uses but built with a different integer.
     */
    override fun onLikeAdded(opUserSeqId: Int) {
        // 상대를 좋아요 목록에서 제거 하도록 한다.
        showDialogFragment()
        val apiUrl = "https://www.service-host.example:11512${String.format("/api/v1.0/dating_pool/nice/%d", opUserSeqId)}"
        val apiRequest = ApiRequest(this@MyListActivity, null, HttpMethod.DELETE, apiUrl)

        compositeDisposable.add(
            Observable.create(apiRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BadgeCountCallback(this@MyListActivity, 1))
        )
    }

    override fun onLikeRefreshRequested() {
        // 좋아요 목록을 갱신하기 위해서 현재 정보를 가지고 다시 가져오도록 한다.
        resetEditMode()
        loadLikeList(likeOrder)
    }

    /**
     * Sends a PUT to the DraviTiaNice endpoint for the liked user. The whole JSON profile is
     * handed to ResponseHandler along with the reply.
     */
    override fun onLikeProfileClicked(likeProfile: JSONObject) {
        showDialogFragment()
        val params = ContentValues().apply {
            // getInt throws JSONException when userseqid is missing or not numeric, and in that
            // case no request is sent.
            put("opseqid", likeProfile.getInt("userseqid"))
        }

        // 해당 좋아요의 대상에 대해서 PUT 요청을 보낸다.
        compositeDisposable.add(
            ChattingApi.createRequest(this@MyListActivity, ApiEndpoint.DraviTiaNice, HttpMethod.PUT, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResponseHandler(this@MyListActivity, likeProfile, 5))
        )
    }

    override fun onMatchItemClicked(userSeqId: Int) {
        // 해당 사용자의 상세정보를 보도록 한다.
        val intent = Intent(this@MyListActivity, ProfileActivity::class.java).apply {
            putExtra("userSeqId", userSeqId)
        }
        startActivity(intent)
    }

    /**
     * Sends a DELETE for this user to the dating_pool match path and passes the reply, together
     * with userSeqId, to RoomListCallback.
     */
    override fun onMatchDeleted(userSeqId: Int) {
        // 매칭 목록에서 해당 사용자를 삭제하도록 한다.
        val apiUrl = "https://www.service-host.example:11512${String.format("/api/v1.0/dating_pool/match/%d", userSeqId)}"
        val apiRequest = ApiRequest(this@MyListActivity, null, HttpMethod.DELETE, apiUrl)

        compositeDisposable.add(
            Observable.create(apiRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RoomListCallback(this@MyListActivity, userSeqId))
        )
    }

    /**
     * Reloads the match list with the order last chosen for it. Unlike onLikeRefreshRequested,
     * this leaves edit mode as it is.
     */
    override fun onMatchRefreshRequested() {
        // 매칭 목록을 다시 가져오도록 한다.
        loadMatchList(matchOrder)
    }

    override fun deleteRoom(chatRoom: ChatRoom) {
        // 지정된 채팅방 정보를 삭제하도록 한다.
        deleteChatRoom(chatRoom)
    }

    /**
     * A null user id shows an error and sends nothing. roomKey may be null and is passed on
     * unchanged.
     */
    override fun openRoom(opUserSeqId: Int?, roomKey: String?) {
        if (opUserSeqId == null)
            showError("Unknown user.")
        else {
            // 상대방 정보를 얻어오도록 한다.
            loadUserInfo(opUserSeqId, roomKey)
        }
    }

    /**
     * Reloads the rooms with roomOrder, so a refresh keeps the last chosen room order.
     */
    override fun refreshRooms() {
        loadRoomList(roomOrder)
    }

    /**
     * Holds unbound property references, so reading any of them needs a MyListActivity instance.
     * The cast to Array<KProperty<Any>> is unchecked.
     */
    companion object {
        /** The notNull-delegated properties, in the order they are declared. */
        @JvmField
        val delegatedProperties: Array<KProperty<Any>> = arrayOf(MyListActivity::realm, MyListActivity::menuList, MyListActivity::menuListAdapter) as Array<KProperty<Any>>
    }
}
