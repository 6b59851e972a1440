/*
 * Runs one chat screen whose behaviour is picked by the "roomType" intent extra: the Tag, Test,
 * Sera and Result rooms play a scripted conversation through delayed handler messages and REST
 * calls, while a Chatting room talks to one other user over STOMP and keeps its history in Realm.
 * Every mode shows the shared messages list through the inner adapter, which picks a system, me or
 * you row from each message's who value and a text, HTML or image layout from its type. REST and
 * socket lifecycle results are observed on the main thread, and their subscriptions stay in
 * disposables until onDestroy. In a Chatting room, onCreate must open Realm and set roomId before
 * onResume connects the socket; onPause drops it again, and read receipts need that client to
 * exist.
 */
package com.dorredor.faceting.chatting

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.core.Observable

import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import app.callbacks.DispatchCallback
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chatting.ChattingRemoveLoadingClickListener
import app.chatting.ChattingTouchHideListener
import app.chatting.ChatMessage
import app.chatting.ChattingHandler
import app.chatting.ChattingMenuClickListener
import chat.ChattingConsumer
import chat.ChattingEventConsumer
import sa.ApiRequest
import chat.LeaveRoomCallback
import app.chatting.ChattingPhotoClickListener
import app.chatting.ChattingMenuLaunchClickListener
import app.chatting.ActivityUiRunnable
import chat.QuestionResultConsumer
import app.chatting.ChattingActionClickListener
import app.chatting.ChattingProfileClickListener
import com.bumptech.glide.Glide
import com.dorredor.faceting.R
import com.dorredor.faceting.common.AtLastActivity
import com.dorredor.faceting.menu.MenuActivity
import api.ApiEndpoint
import api.ChattingApi
import api.BodyFormat
import api.HttpMethod
import api.ContentType as RoomType
import api.PlanTier as TagType
import app.listeners.UserInfo
import io.realm.Realm
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.AbstractList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Objects
import org.json.JSONArray
import org.json.JSONObject
import app.callbacks.TaskRunner
import app.events.CallbackHub
import app.events.DataConverters
import app.events.EventWriter
import app.callback.CallbackDispatcher
import app.callback.MultiCallback
import app.callback.ResultHandler
import app.transport.TaskHandler
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import io.reactivex.rxjava3.core.Completable
import jp.wasabeef.glide.transformations.MaskTransformation
import okhttp3.OkHttpClient
import ua.naiksoftware.stomp.StompClient
import ua.naiksoftware.stomp.dto.StompHeader
import ua.naiksoftware.stomp.provider.AbstractConnectionProvider
import ua.naiksoftware.stomp.provider.OkHttpConnectionProvider
import util.ContentTypeHelper
import app.mylist.chat.ChatRoom

/**
 * 채팅방
 * SERA와 이루어지는 채팅
 * */
@SuppressLint("CheckResult")
class ChattingActivity : AtLastActivity() {
    /**
     * Question number from the "qCnt" extra (default 1), later replaced by the server's qCnt in
     * handleTestCount; it feeds the question text, the undo rule in the adapter and the menu's
     * "isMoreTestAvailable" flag.
     */
    var questionCount = 0
    /**
     * Read once from the "testCompleted" extra; together with a count of 180 it makes
     * handleTestCount fetch results without skipping, and it turns off "isMoreTestAvailable" in
     * openMenu.
     */
    var testCompleted = false
    /**
     * When true, the next question request carries qcnt and the undo button stays hidden; sending
     * an answer clears it.
     */
    var questionPending = false
    /**
     * Set true when the menu asks to show the result again and false when it asks for more
     * questions; while true, handleTestCount shows each incoming question however high the count
     * is.
     */
    var resultShown = false
    /**
     * Tag choices read by sendTagFromMessage; they are used once and then cleared.
     */
    @JvmField var messageCache: JSONArray? = null
    /**
     * Set only for Tag rooms; it makes showTestResults close the screen with RESULT_OK instead of
     * playing the results.
     */
    @JvmField var taggingMode = false
    /**
     * Mirrors whether the photo button is shown; the back key and a touch on the input field
     * collapse the menu first when this is true.
     */
    @JvmField var addMenuOpen = false

    /**
     * Opened only in the Chatting branch of onCreate and closed in onDestroy. In every other room
     * it stays null, so the Realm writes and queries in this class are skipped.
     */
    var realm: Realm? = null

    /**
     * Taken from the "matchUserInfo" extra in Chatting rooms; its username becomes the toolbar
     * title.
     */
    @JvmField var matchUser: UserInfo? = null
    /**
     * Empty until a Chatting room reads the "roomId" extra; every Realm query and STOMP path in
     * this class is scoped by it.
     */
    @JvmField var roomId = ""

    /**
     * Built on the first onResume of a Chatting room and reused after that; sendMessageOrRead
     * dereferences it with !!, so it must exist before any receipt is sent.
     */
    @JvmField var stompClient: StompClient? = null

    /**
     * STOMP destination templates whose %s is filled with roomId through String.format, e.g. room
     * "r1" and readJoinPath give "/app/chat/read/r1/join".
     */
    val topicPath = "/topic/public/%s"
    val addUserPath = "/app/chat/addUser/%s"
    @JvmField val sendMessagePath = "/app/chat/sendMessage/%s"
    val readPath = "/app/chat/read/%s"
    val readJoinPath = "/app/chat/read/%s/join"
    val getMessagePath = "/app/chat/getMessage/%s"

    /**
     * Holds every REST and socket subscription made here so that onDestroy can cancel them in one
     * call.
     */
    @JvmField var disposables = CompositeDisposable()

    var itemMap = LinkedHashMap<Any?, Any?>()

    /**
     * 메뉴 요청 결과
     */
    val menuRequestCode = 9102

    /**
     * 채팅방 삭제 요청 결과
     */
    @JvmField val deleteRequestCode = 9103

    /**
     * 갤러리에서 사진 선택
     */
    @JvmField val galleryRequestCode = 5850

    /**
     * Milliseconds used by each add-menu animation: the icon rotation, the list fade and the photo
     * button fade.
     */
    @JvmField val animDuration = 100L

    /**
     * Nullable and None by default; onCreate turns a missing extra or None into Chatting before
     * any branch runs.
     */
    @JvmField var roomType: RoomType? = RoomType.None

    /**
     * Backing list of the adapter. Scripted rooms keep an in-memory ArrayList, while Chatting
     * rooms swap in a Realm query result for roomId sorted by createdDate, and
     * insertDateSeparators swaps in a fresh one after adding separators.
     */
    @JvmField var messages: AbstractList<ChatMessage> = ArrayList()
    /**
     * Assigned in onCreate; the safe calls make notifications from earlier code do nothing.
     */
    var adapter: ChatMessageAdapter? = null

    /**
     * Adds a who=4 separator row wherever a day changes among the newest index messages. With size
     * 10 and index 3 the loop visits positions 7, 8 and 9, oldest first, and compares each with
     * the one before it. index must not exceed the list size, or the computed position becomes
     * invalid.
     */
    fun insertDateSeparators(index: Int) {
        // With no messages at all, one system row is saved instead and no dates are compared.
        if (messages.isEmpty()) {
            val systemChatting = ChatMessage().apply {
                who = 4
            }
            saveMessage(systemChatting)

            return
        }

        // Records whether any separator was added, so the list is only queried again when it
        // changed.
        var separateDate = false
        var previousMessage: ChatMessage? = null
        val size = messages.size

        for (i in index - 1 downTo 0) {
            val message = messages[size - 1 - i]

            if (previousMessage == null) {
                previousMessage = message

                continue
            }

            // The later message of the pair is the one passed on, so the separator takes that
            // message's day.
            if (isDifferentDay(previousMessage, message)) {
                separateDate = true

                normalizeMessageDate(message)
            }

            previousMessage = message
        }

        // 날짜 분리선을 넣은 경우 메시지 리스트 다시 갱신함
        if (separateDate) {
            // Reloads the room's messages sorted by createdDate so the midnight separators fall in
            // front of their day's messages; with no Realm open the list becomes an empty
            // ArrayList.
            messages = realm?.where(ChatMessage::class.java)?.apply {
                equalTo("roomId", roomId)
                sort("createdDate")
            }?.findAll() ?: ArrayList()
        }
    }

    /**
     * Compares the year, month and day-of-month fields in the default time zone. 23:59 and 00:01
     * on consecutive days give a day gap of 1 and so true, while 08:00 and 22:00 on the same day
     * give false.
     */
    fun isDifferentDay(a: ChatMessage, b: ChatMessage): Boolean {
        val aCalendar = Calendar.getInstance().apply { time = a.createdAt }
        val bCalendar = Calendar.getInstance().apply { time = b.createdAt }
        val yearGap = bCalendar[Calendar.YEAR] - aCalendar[Calendar.YEAR]
        val monthGap = bCalendar[Calendar.MONTH] - aCalendar[Calendar.MONTH]
        val dayGap = bCalendar[Calendar.DAY_OF_MONTH] - aCalendar[Calendar.DAY_OF_MONTH]

        return yearGap != 0 || monthGap != 0 || dayGap != 0
    }

    /**
     * Turns a message's time into midnight of its day. A message at 14:35:12.500 yields
     * 00:00:00.000 of the same day, which sorts ahead of every other message on that day.
     */
    fun normalizeMessageDate(message: ChatMessage) {
        val calendar = Calendar.getInstance().apply { time = message.createdAt }

        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        val normalized = calendar.time

        // An existing system row is moved to midnight in place, and the change must happen inside
        // a Realm transaction; any other message gets a new system row dated midnight, so the
        // original keeps its own time.
        if (message.who == 4) {
            realm?.executeTransaction {
                message.createdAt = normalized
            }
        } else {
            val systemChatting = ChatMessage().apply {
                createdAt = normalized
                who = 4
            }

            saveMessage(systemChatting)
        }
    }

    /**
     * GETs the question result endpoint on the io scheduler and hands the response to
     * QuestionResultConsumer on the main thread together with the questionSkip flag.
     */
    fun fetchQuestionResult(questionSkip: Boolean) {
        disposables.add(
            ChattingApi.createRequest(this, ApiEndpoint.QuestionResult, HttpMethod.GET, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(QuestionResultConsumer(this, questionSkip))
        )
    }

    /**
     * Sends one personal tag. Without an answer it does a GET carrying only tag_type; with an
     * answer it POSTs tag_type plus tag_value. The Tag room starts with
     * sendPersonalTag(TagType.First, null), so the first call is a GET.
     */
    fun sendPersonalTag(code: TagType, answer: String?) {
        val values = ContentValues()

        values.put("tag_type", code.code)

        if (answer != null) {
            values.put("tag_value", answer)
        }

        // The same answer-null test picks the HTTP method, so the two branches always agree with
        // the values just built.
        disposables.add(
            ChattingApi.createRequest(this, ApiEndpoint.PersonalTag, if (answer == null) HttpMethod.GET else HttpMethod.POST, values)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EventWriter(answer, this, code, 2))
        )
    }

    /**
     * answer 1 to 4 records a reply and PUTs it, 0 requests the next question instead, and any
     * other value throws NoWhenBranchMatchedException from the when below.
     */
    fun sendTestAnswer(answer: Int) {
        // Reply path: the chosen phrase is shown at once as a who=2 text row and is not saved to
        // Realm.
        if (answer != 0) {
            if (questionPending) {
                questionPending = false
            }

            val text = when (answer) {
                1 -> getString(R.string.test_it_really_is)
                2 -> getString(R.string.test_yes)
                3 -> getString(R.string.test_not_like_that)
                4 -> getString(R.string.test_not_very)
                else -> throw NoWhenBranchMatchedException()
            }

            val message = ChatMessage().apply {
                content = text
                type = 1
                who = 2
            }

            appendMessage(message)

            // The server receives the choice as a string, e.g. answer 3 is sent as {"answer":"3"}.
            val answerJson = JSONObject()

            answerJson.put("answer", answer.toString())

            val baseUrl = "https://www.chatservice.example:11512"
            val url = "${baseUrl}/api/v1.0/questions"

            // This PUT is built with ApiRequest and a URL assembled here instead of going through
            // ChattingApi like the other requests; its result goes to ChattingEventConsumer with
            // mode 1.
            disposables.add(
                Observable.create(ApiRequest(this, answerJson, HttpMethod.PUT, url, BodyFormat.JSON))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ChattingEventConsumer(this, 1))
            )

            return
        }

        // Question path: the saved app language decides the language parameter of the request.
        val prefs = getSharedPreferences("AtLast", Context.MODE_PRIVATE)
        val lang = prefs.getString("Locale.Helper.Selected.Language", "en")!!
        // The saved country is read but its value is never used.
        prefs.getString("Locale.Helper.Selected.Country", "US")!!
        // Maps the stored language code to the server's code: "ko" gives "KR", "in" gives "ID",
        // and "en" or any other code, such as "ja", gives "EN".
        val language = when (lang) {
            "ko" -> "KR"
            "en" -> "EN"
            "in" -> "ID"
            else -> "EN"
        }

        val values = ContentValues()

        values.put("sub_stype", 180)
        values.put("language", language)

        // qcnt is added only while a question is pending, so otherwise the request carries just
        // sub_stype and language.
        if (questionPending) {
            values.put("qcnt", questionCount)
        }

        disposables.add(
            ChattingApi.createRequest(this, ApiEndpoint.Question, HttpMethod.GET, values)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ChattingConsumer(this, 1))
        )
    }

    /**
     * Sends either a join-read list or a single read receipt over STOMP, never both. A non-empty
     * receive list wins and goes to readJoinPath as its toString() text, e.g. a list of "a" and
     * "b" becomes "[a, b]"; otherwise a non-empty send object goes to readPath. When both are null
     * or empty nothing is sent.
     */
    fun sendMessageOrRead(
        receive: List<Any>? = null,
        send: JSONObject? = null
    ) {
        if (receive != null && receive.isNotEmpty()) {
            val receivePath = String.format(readJoinPath, roomId)

            // onErrorComplete turns a failed send into normal completion, so a lost socket does
            // not reach the subscriber as an error.
            disposables.add(stompClient!!.send(receivePath, receive.toString()).onErrorComplete().subscribe(ChattingConsumer(this, 3)))
        } else {
            if (send != null && send.length() > 0) {
                val sendPath = String.format(readPath, roomId)

                disposables.add(stompClient!!.send(sendPath, send.toString()).onErrorComplete().subscribe())
            }
        }
    }

    /**
     * Maps the cached entry at index to a tag and sends it. A missing cache or a tag_type with no
     * matching TagType code falls back to TagType.First, while an index outside the cached array
     * or a missing key makes org.json throw.
     */
    fun sendTagFromMessage(index: Int) {
        val tagTypeCode = messageCache?.getJSONObject(index)?.getString("tag_type")?.let { tagType ->
            TagType.values().find { it.code == tagType }
        } ?: TagType.First

        val code = messageCache?.getJSONObject(index)?.getString("tag_code") ?: "1501010200"

        // The cache is cleared before the request starts, so each cached set of choices can be
        // used only once.
        messageCache = null

        sendPersonalTag(tagTypeCode, code)
    }

    /**
     * null restarts the test view: it clears the rows, shows the chooser with its first button
     * visible and asks for the next question. A question object is shown as a who=1 text row built
     * from questionCount and its qMent field.
     */
    fun handleQuestion(question: JSONObject?) {
        if (question == null) {
            messages.clear()

            adapter?.notifyDataSetChanged()

            findViewById<Button>(R.id.chatting_test_chooser_first).visibility = View.VISIBLE

            showTestChooser()

            sendTestAnswer(0)

            return
        }

        // The number shown comes from questionCount, which handleTestCount sets before calling
        // here, so the text matches the server's count.
        val message = ChatMessage().apply {
            content = getString(R.string.test_question, questionCount, question.getString("qMent"))
            type = 1
            who = 1
        }

        appendMessage(message)
        // The undo arrow moves to the question before this one, so the shown rows are bound again.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Decides between showing the next question and fetching results. For example, count 5 shows
     * the question, count 7 with no result shown calls fetchQuestionResult(true), and count 180
     * with the test completed calls fetchQuestionResult(false).
     */
    fun handleTestCount(obj: JSONObject) {
        val count = obj.getInt("qCnt")

        questionCount = count

        val questionSkip: Boolean

        if (count == 180 && testCompleted) {
            questionSkip = false
        } else {
            // Once the result has been shown, questions keep being displayed whatever the count;
            // before that only the first six are shown directly.
            if (resultShown || count <= 6) {
                handleQuestion(obj)

                return
            }

            questionSkip = true
        }

        fetchQuestionResult(questionSkip)
    }

    /**
     * Opens the menu screen for the Sera menu; its choice comes back to onActivityResult under
     * menuRequestCode.
     */
    fun openMenu() {
        val intent = Intent(this, MenuActivity::class.java)

        intent.putExtra("menuType", MenuActivity.AlertMenu.Sera)
        // More questions are offered only up to count 180 and only before the test is completed;
        // showing the result again is offered in any room except Result.
        intent.putExtra("isMoreTestAvailable", questionCount <= 180 && (!testCompleted))
        intent.putExtra("isShowAgainResultAvailable", roomType != RoomType.Result)

        startActivityForResult(intent, menuRequestCode)
    }

    /**
     * Turns the add icon 45 degrees, dims the list to 30% and fades the photo button in. The
     * button becomes visible when the fade starts, so the fade can be seen.
     */
    fun expandAddMenu() {
        findViewById<ImageView>(R.id.chatting_input_add).animate().rotation(45f).setDuration(animDuration).start()
        findViewById<RecyclerView>(R.id.chatting_list).animate().alpha(0.3f).setDuration(animDuration).start()
        findViewById<Button>(R.id.chatting_add_photo).let { button ->
            button.animate().alpha(1f).setDuration(animDuration).withStartAction {
                button.visibility = View.VISIBLE
            }.start()
        }

        // The flag changes at once rather than when the animation ends, so a second tap during the
        // animation already reverses it.
        addMenuOpen = true
    }

    /**
     * Reverses expandAddMenu. The photo button is set GONE only after its fade ends, so it fades
     * out before it stops taking space and touches.
     */
    fun collapseAddMenu() {
        findViewById<ImageView>(R.id.chatting_input_add).animate().rotation(0f).setDuration(animDuration).start()
        findViewById<RecyclerView>(R.id.chatting_list).animate().alpha(1f).setDuration(animDuration).start()
        findViewById<Button>(R.id.chatting_add_photo).let { button ->
            button.animate().alpha(0f).setDuration(animDuration).withEndAction {
                button.visibility = View.GONE
            }.start()
        }

        addMenuOpen = false
    }

    /**
     * Shows the chooser row and attaches a listener to each of its four buttons; calling it again
     * replaces the previous listeners.
     */
    fun showTestChooser() {
        findViewById<LinearLayout>(R.id.chatting_test_chooser).visibility = View.VISIBLE

        findViewById<Button>(R.id.chatting_test_chooser_first).setOnClickListener(ChattingMenuLaunchClickListener(this, 1))
        findViewById<Button>(R.id.chatting_test_chooser_second).setOnClickListener(ChattingRemoveLoadingClickListener(this, 0))
        findViewById<Button>(R.id.chatting_test_chooser_third).setOnClickListener(ChattingMenuClickListener(this, 0))
        findViewById<Button>(R.id.chatting_test_chooser_fourth).setOnClickListener(ChattingActionClickListener(this, 1))
    }

    /**
     * Plays result lines as chat messages through ChattingHandler, 2500 ms apart, then posts
     * "END". Three lines arrive at 0, 2500 and 5000 ms and END at 7500 ms, while an empty list
     * posts only END at 0 ms. results must not be null unless taggingMode returns first.
     */
    fun showTestResults(results: List<String>?) {
        // In a tagging room the caller gets RESULT_OK and the screen closes without showing
        // anything.
        if (taggingMode) {
            setResult(RESULT_OK)
            finish()

            return
        }

        findViewById<LinearLayout>(R.id.chatting_test_chooser).visibility = View.GONE

        val handler = ChattingHandler(this)

        for (i in 0 until results!!.size) {
            val msg = handler.obtainMessage()

            msg.data.putString("message", results[i])

            handler.sendMessageDelayed(msg, (i * 2500).toLong())
        }

        val msg = handler.obtainMessage()

        msg.data.putString("message", "END")

        handler.sendMessageDelayed(msg, (results.size * 2500).toLong())
    }

    /**
     * Adds a row to the in-memory list only, then notifies the last position and scrolls to it;
     * nothing is written to Realm.
     */
    fun appendMessage(message: ChatMessage) {
        messages.add(message)

        adapter?.notifyItemInserted(messages.size - 1)
        findViewById<RecyclerView>(R.id.chatting_list).scrollToPosition(messages.size - 1)
    }

    /**
     * Writes through a synchronous Realm transaction run by DispatchCallback, then notifies and
     * scrolls to the last position of messages as it stands after that transaction. With no Realm
     * open the write is skipped but the notification still happens.
     */
    fun saveMessage(message: ChatMessage) {
        realm?.executeTransaction(DispatchCallback(message, this, 3))

        adapter?.notifyItemInserted(messages.size - 1)
        findViewById<RecyclerView>(R.id.chatting_list).scrollToPosition(messages.size - 1)
    }

    /**
     * Displays the activity's messages list directly, so every change to that list must be
     * followed by one of the notify calls used in the activity.
     */
    inner class ChatMessageAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        inner class SystemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val systemText: TextView = view.findViewById(R.id.item_chat_system_text)
        }

        inner class MeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val contentText: TextView = view.findViewById(R.id.item_chat_me_text)
            val dateText: TextView = view.findViewById(R.id.item_chat_me_date)
            val photoView: ImageView = view.findViewById(R.id.item_chat_me_photo)
            val etcText: TextView = view.findViewById(R.id.item_chat_me_etc)

            init {
                photoView.setOnClickListener(ChattingPhotoClickListener(this, view, this@ChattingActivity))
            }
        }

        inner class YouViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val contentText: TextView = view.findViewById(R.id.item_chat_you_text)
            val dateText: TextView = view.findViewById(R.id.item_chat_you_date)
            val photoView: ImageView = view.findViewById(R.id.item_chat_you_photo)
            val undoButton: ImageButton = view.findViewById(R.id.item_chat_you_undo)

            init {
                photoView.setOnClickListener(ChattingProfileClickListener(this, view, this@ChattingActivity))
            }

            /**
             * Shows a you row as HTML: text visible, photo and undo hidden, and the date pinned to
             * the bottom and end of the text. API 24 and above pass FROM_HTML_MODE_COMPACT; older
             * versions use the one-argument fromHtml.
             */
            fun setHtmlText(text: String?) {
                contentText.visibility = View.VISIBLE
                photoView.visibility = View.GONE
                undoButton.visibility = View.GONE

                val layoutParams = dateText.layoutParams

                if (layoutParams is ConstraintLayout.LayoutParams) {
                    layoutParams.bottomToBottom = R.id.item_chat_you_text
                    layoutParams.startToEnd = R.id.item_chat_you_text
                }

                dateText.layoutParams = layoutParams

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentText.text = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    contentText.text = Html.fromHtml(text)
                }
            }
        }

        /**
         * View type comes from who: who 2 gives 1 (me row), who 4 gives 0 (system row), and every
         * other value, such as 1 or 3, gives 2 (you row). onCreateViewHolder uses the same
         * numbers.
         */
        override fun getItemViewType(position: Int): Int {
            return when (messages[position].who - 1) {
                1 -> 1
                3 -> 0
                else -> 2
            }
        }

        override fun getItemCount(): Int {
            return messages.size
        }

        /**
         * Lays out each row from its holder kind and message type. Layout params are reset on
         * every bind because recycled holders keep the anchors left by their previous message.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = messages[position]

            when (holder) {
                is YouViewHolder -> {
                    // For you rows, type 2 is HTML text, type 3 is an image, and types 1 and 4 are
                    // plain text.
                    when (message.type - 1) {
                        1 -> {
                            val text = message.content

                            holder.setHtmlText(text)
                        }
                        2 -> {
                            val imageUrl = message.content
                            val date = message.createdAt

                            holder.contentText.visibility = View.GONE
                            holder.photoView.visibility = View.VISIBLE
                            holder.undoButton.visibility = View.GONE

                            val layoutParams = holder.dateText.layoutParams

                            if (layoutParams is ConstraintLayout.LayoutParams) {
                                layoutParams.bottomToBottom = R.id.item_chat_you_photo
                                layoutParams.startToEnd = R.id.item_chat_you_photo
                            }

                            holder.dateText.layoutParams = layoutParams

                            // Glide loads the image URL from the content, crops it to the view and
                            // cuts it to the shape of the union_6 drawable.
                            val request = Glide
                                .with(this@ChattingActivity)
                                .load(imageUrl)
                            request
                                .transform(CenterCrop(), MaskTransformation(R.drawable.union_6))
                                .into(holder.photoView)

                            holder.dateText.text = formatTime(this@ChattingActivity, date)
                        }
                        0, 3 -> {
                            val text = message.content
                            val date = message.createdAt
                            val who = message.who
                            // The undo candidate is a row with no server messageId sitting third
                            // from the end; with 6 rows only position 3 qualifies. The list grows
                            // by an answer and then a question, so this is the question before the
                            // newest one.
                            val showUndo = message.messageId.isEmpty() && position == messages.size - 3

                            holder.photoView.visibility = View.GONE
                            holder.contentText.visibility = View.VISIBLE

                            val layoutParams = holder.dateText.layoutParams

                            if (layoutParams is ConstraintLayout.LayoutParams) {
                                layoutParams.bottomToBottom = R.id.item_chat_you_text
                                layoutParams.startToEnd = R.id.item_chat_you_text
                            }

                            holder.dateText.layoutParams = layoutParams

                            holder.contentText.text = text

                            if (roomType == RoomType.Chatting) {
                                holder.dateText.visibility = View.VISIBLE
                                holder.dateText.text = formatTime(this@ChattingActivity, date)
                            } else {
                                holder.dateText.visibility = View.GONE

                                // Outside Chatting rooms the date is hidden, and the text's end is
                                // anchored to the undo button when it shows and to the date view
                                // otherwise.
                                val contentParams = holder.contentText.layoutParams

                                // 테스트 중 마지막 질문에는 되돌리기 버튼을 보여줌
                                if (roomType == RoomType.Test && who == 1 &&
                                    questionCount > 0 && !questionPending && showUndo
                                ) {
                                    if (contentParams is ConstraintLayout.LayoutParams) {
                                        contentParams.endToStart = R.id.item_chat_you_undo
                                    }

                                    holder.contentText.layoutParams = contentParams
                                    holder.undoButton.visibility = View.VISIBLE
                                    holder.undoButton.setOnClickListener(ChattingRemoveLoadingClickListener(this@ChattingActivity, 1))

                                    // The return skips the later line that hides the undo button,
                                    // which would otherwise undo the line above.
                                    return
                                }

                                if (contentParams is ConstraintLayout.LayoutParams) {
                                    contentParams.endToStart = R.id.item_chat_you_date
                                }

                                holder.contentText.layoutParams = contentParams
                            }

                            holder.undoButton.visibility = View.GONE
                        }
                    }
                }
                is MeViewHolder -> {
                    // For me rows, type 3 is an image with date and status; every other type is
                    // text.
                    when (message.type - 1) {
                        2 -> {
                            val imageUrl = message.content
                            val date = message.createdAt
                            val sent = message.messageId.isNotEmpty()
                            val read = message.isRead

                            holder.contentText.visibility = View.GONE
                            holder.photoView.visibility = View.VISIBLE
                            holder.etcText.visibility = View.VISIBLE

                            val layoutParams = holder.dateText.layoutParams

                            if (layoutParams is ConstraintLayout.LayoutParams) {
                                layoutParams.bottomToBottom = R.id.item_chat_me_photo
                                layoutParams.endToStart = R.id.item_chat_me_photo
                            }

                            holder.dateText.layoutParams = layoutParams

                            val request = Glide
                                .with(this@ChattingActivity)
                                .load(imageUrl)
                            request
                                .transform(CenterCrop(), MaskTransformation(R.drawable.union_6_gray))
                                .into(holder.photoView)

                            holder.dateText.text = formatTime(this@ChattingActivity, date)

                            // 전송 실패는 "!!!", 읽지 않음은 "1"
                            var state = ""

                            // Status mapping: sent and unread gives "1", sent and read gives an
                            // empty string, not sent gives "!!!"; sent means a server messageId is
                            // present.
                            if (sent) {
                                if (!read) {
                                    state = "1"
                                }
                            } else {
                                state = "!!!"
                            }

                            holder.etcText.text = state

                            val color = if (sent) R.color.atLastPurple else R.color.unlike

                            holder.etcText.setTextColor(ContextCompat.getColor(context, color))
                        }
                        else -> {
                            val text = message.content
                            val date = message.createdAt
                            val sent = message.messageId.isNotEmpty()
                            val read = message.isRead

                            holder.contentText.visibility = View.VISIBLE
                            holder.photoView.visibility = View.GONE

                            val layoutParams = holder.dateText.layoutParams

                            if (layoutParams is ConstraintLayout.LayoutParams) {
                                layoutParams.bottomToBottom = R.id.item_chat_me_text
                                layoutParams.endToStart = R.id.item_chat_me_text
                            }

                            holder.dateText.layoutParams = layoutParams

                            holder.contentText.text = text

                            // Date and status are shown only in Chatting rooms; scripted rooms
                            // show plain bubbles.
                            if (roomType == RoomType.Chatting) {
                                holder.dateText.visibility = View.VISIBLE
                                holder.etcText.visibility = View.VISIBLE
                                holder.dateText.text = formatTime(this@ChattingActivity, date)

                                var state = ""

                                if (sent) {
                                    if (!read) {
                                        state = "1"
                                    }
                                } else {
                                    state = "!!!"
                                }

                                holder.etcText.text = state

                                val color = if (sent) R.color.atLastPurple else R.color.unlike

                                holder.etcText.setTextColor(ContextCompat.getColor(context, color))
                            } else {
                                holder.dateText.visibility = View.GONE
                                holder.etcText.visibility = View.GONE
                            }
                        }
                    }
                }
                is SystemViewHolder -> {
                    // A system row with content is either a known content-type code, shown as the
                    // leave notice, or free text shown as it is; a row without content is a date
                    // separator.
                    val text = message.content

                    if (text != null) {
                        holder.systemText.visibility = View.VISIBLE

                        // Each value yielded by ContentTypeHelper.values(4) is used as a 1-based
                        // index into ContentType.values(), so value 1 checks the first constant's
                        // code.
                        var matchedType = 0

                        for (value in ContentTypeHelper.values(4)) {
                            if (app.chatting.ContentType.values()[value - 1].code == text) {
                                matchedType = value

                                break
                            }
                        }

                        if (matchedType != 0) {
                            holder.systemText.text = getString(R.string.chat_user_leave)

                            return
                        }

                        holder.systemText.text = text

                        return
                    }

                    // Separator rows show createdAt as yyyy-MM-dd in the default locale; a null
                    // date or a formatting failure leaves the text empty.
                    val date = message.createdAt

                    holder.systemText.visibility = View.VISIBLE

                    var dateText = ""

                    if (date != null) {
                        try {
                            dateText = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
                        } catch (e: Exception) {
                        }
                    }

                    holder.systemText.text = dateText
                }
            }
        }

        /**
         * attachToRoot is false because the RecyclerView attaches the row itself; the viewType
         * numbers match getItemViewType.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = when (viewType) {
                0 -> {
                    LayoutInflater.from(context).inflate(R.layout.item_chat_system, parent, false)
                }
                1 -> {
                    LayoutInflater.from(context).inflate(R.layout.item_chat_me, parent, false)
                }
                else -> {
                    LayoutInflater.from(context).inflate(R.layout.item_chat_you, parent, false)
                }
            }

            return when (viewType) {
                0 -> SystemViewHolder(layout)
                1 -> MeViewHolder(layout)
                else -> YouViewHolder(layout)
            }
        }
    }

    fun handleMessageReceived(obj: JSONObject) {
        // 저장된 메시지면 읽음 처리하고, 새 메시지면 저장한 뒤 읽음 상태를 보냄
        val msgId = obj.getString("msgId")
        // Looks up the incoming msgId among this room's stored messages; a hit means the message
        // is already known locally.
        val message = realm?.where(ChatMessage::class.java)?.apply {
            equalTo("roomId", roomId)
            equalTo("messageId", msgId)
        }?.findFirst()

        if (message != null) {
            // An already-read message returns here, so no second receipt is sent for it.
            if (message.isRead) {
                return
            }

            realm?.executeTransaction {
                message.isRead = true
            }

            val jsonObject = JSONObject()

            jsonObject.put("msgId", msgId)

            sendMessageOrRead(send = jsonObject)

            // The row is refreshed by its index in the current list so its status changes without
            // rebuilding the whole list.
            val position = messages.indexOf(message)

            adapter?.notifyItemChanged(position)

            return
        }

        // A new message without content or sendDate is dropped without a receipt.
        if (!obj.has("content") || !obj.has("sendDate")) {
            return
        }

        val content = obj.getString("content")
        val sendDate = obj.getString("sendDate")

        // who 3 makes the row render as a you row.
        val newMessage = ChatMessage().apply {
            who = 3
            this.content = content
            messageId = msgId
        }

        if (obj.has("contentType")) {
            var contentType = 0
            val contentTypeString = obj.getString("contentType")

            for (value in ContentTypeHelper.values(4)) {
                if (app.chatting.ContentType.values()[value - 1].code != contentTypeString) {
                    continue
                }

                contentType = value

                break
            }

            // A contentType with no matching code becomes type 1, plain text; a match uses its
            // 1-based value, and without the key the type keeps the ChatMessage default.
            newMessage.type = if (contentType == 0) 1 else contentType
        }

        // parseDate falls back to the current time, so an unparsable sendDate still gives the row
        // a date.
        newMessage.createdAt = parseDate(sendDate)

        saveMessage(newMessage)

        val jsonObject = JSONObject()

        jsonObject.put("msgId", msgId)

        sendMessageOrRead(send = jsonObject)
    }

    /**
     * Handles the menu choice, the delete-room confirmation and the gallery pick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result other than RESULT_OK, for any request code, closes the loading dialog.
        if (resultCode == RESULT_OK) {
            if (requestCode == menuRequestCode) {
                if (data == null) {
                    return
                }

                // The menu returns the chosen action as an ApiEndpoint in the "apiUrl" extra.
                val api = data.getSerializableExtra("apiUrl") as ApiEndpoint

                when (api) {
                    // More questions: ignored in a Result room; otherwise the result flag is
                    // cleared and results are fetched again without skipping.
                    ApiEndpoint.Question -> {
                        if (roomType == RoomType.Result) {
                            return
                        }

                        resultShown = false

                        fetchQuestionResult(false)
                    }
                    // Show result again: ignored while already in a Test room; otherwise the room
                    // switches to Test and handleQuestion(null) restarts the question flow.
                    ApiEndpoint.QuestionResult -> {
                        if (roomType == RoomType.Test) {
                            return
                        }

                        resultShown = true
                        roomType = RoomType.Test

                        handleQuestion(null)
                    }
                    // Recommendation: a GET with a fixed seraclass value whose response goes to
                    // ChattingConsumer with mode 0.
                    ApiEndpoint.Recommendation -> {
                        val values = ContentValues()

                        values.put("seraclass", "0001080306")

                        disposables.add(
                            ChattingApi.createRequest(this, ApiEndpoint.Recommendation, HttpMethod.GET, values)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(ChattingConsumer(this, 0))
                        )
                    }
                    else -> { /* do nothing */ }
                }
            } else if (requestCode == deleteRequestCode) {
                // Only an explicit deleteRoom flag opens the leave confirmation dialog;
                // LeaveRoomCallback receives the user's choice.
                if (data != null && data.getBooleanExtra("deleteRoom", false)) {
                    showDialogByResIds(
                        R.string.chat_menu_delete,
                        R.string.alert_chatting_room_leave,
                        R.string.cancel,
                        R.string.ok,
                        LeaveRoomCallback(this, 0)
                    )
                }
            } else if (requestCode == galleryRequestCode) {
                // Gallery pick: the dialog is closed first, then the chosen image is loaded as a
                // Bitmap.
                dismissDialogFragment()

                val uri = data?.data

                Glide.with(this)
                    .asBitmap()
                    .load(uri)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // The decoded bitmap is handed to ActivityUiRunnable on a new thread
                            // so that work stays off the main thread.
                            val thread = Thread(ActivityUiRunnable(this@ChattingActivity, resource, 0))

                            thread.start()
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })

                // The add menu closes right away without waiting for the image load.
                collapseAddMenu()
            }
        } else {
            dismissDialogFragment()
        }
    }

    /**
     * Sets up the toolbar and adapter, resolves the room type and starts that mode's flow. The
     * adapter is attached before the mode branches because they may post or notify rows at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_chatting)

        supportActionBar?.hide()
        findViewById<ImageButton>(R.id.toolbar_image_left).setImageResource(R.drawable.ico_left_arrow_b)
        findViewById<ImageButton>(R.id.toolbar_image_left).setColorFilter(ContextCompat.getColor(this, android.R.color.black))
        findViewById<ImageButton>(R.id.toolbar_image_right).setImageResource(R.drawable.ico_menu)
        findViewById<ImageButton>(R.id.toolbar_image_right).setColorFilter(ContextCompat.getColor(this, android.R.color.black))

        // TaskRunner is posted on the menu button's parent, so it runs only after the current
        // layout pass has been queued.
        val menuOpen = findViewById<ImageButton>(R.id.toolbar_image_right).parent as View

        menuOpen.post(
            TaskRunner(this, 3)
        )

        val closeButton = findViewById<View>(R.id.toolbar_image_left)
        val menuButton = findViewById<View>(R.id.toolbar_image_right)
        val title = findViewById<TextView>(R.id.toolbar_image_title)
        val chatInputSend = findViewById<ImageButton>(R.id.chatting_input_send)

        closeButton.setOnClickListener(ChattingActionClickListener(this, 0))
        menuButton.setOnClickListener {
            // A chat room's menu is the one for its partner; the Sera rooms share the Sera menu.
            if (roomType == RoomType.Chatting) ChattingMenuLaunchClickListener(this, 0).onClick(it) else openMenu()
        }

        // A missing or non-RoomType extra gives null here, which becomes Chatting below, as None
        // does.
        val type = intent?.getSerializableExtra("roomType") as? RoomType

        roomType = type ?: RoomType.Chatting

        if (roomType == RoomType.None) {
            roomType = RoomType.Chatting
        }

        // 채팅방에 사용될 어댑터 준비
        val chatAdapter = ChatMessageAdapter(this)

        findViewById<RecyclerView>(R.id.chatting_list).adapter = chatAdapter
        findViewById<RecyclerView>(R.id.chatting_list).layoutManager = LinearLayoutManager(this)

        adapter = chatAdapter

        // Without extras the count starts at 1, which makes a Test room play the greeting.
        questionCount = intent?.getIntExtra("qCnt", 1) ?: 1
        testCompleted = intent?.getBooleanExtra("testCompleted", false) ?: false

        when (roomType) {
            // Tag room: shows the chooser and starts with a GET for the first tag.
            RoomType.Tag -> {
                title.text = getString(R.string.sera)

                taggingMode = true

                showTestChooser()

                roomType = RoomType.Tag

                sendPersonalTag(TagType.First, null)
            }
            RoomType.Test -> {
                title.text = getString(R.string.sera)

                // First question: greeting parts split on "|" arrive 2500 ms apart, then "START"
                // follows; "a|b|c" gives 0, 2500 and 5000 ms, and START at 7500 ms.
                if (questionCount == 1) {
                    val texts = getString(R.string.test_greetings).split("|")
                    val handler = ChattingHandler(this)

                    for (i in 0 until texts.size) {
                        val msg = handler.obtainMessage()

                        msg.data.putString("message", texts[i])

                        handler.sendMessageDelayed(msg, (2500 * i).toLong())
                    }

                    val msg = handler.obtainMessage()

                    msg.data.putString("message", "START")

                    handler.sendMessageDelayed(msg, (texts.size * 2500).toLong())

                    return
                }

                // Counts 2 to 6 restart the question view directly; higher counts go to the result
                // fetch below.
                if (questionCount <= 6) {
                    handleQuestion(null)

                    return
                }

                fetchQuestionResult(false)
            }
            RoomType.Sera -> {
                title.text = getString(R.string.sera)

                // Sera room: greeting parts arrive 1000 ms apart, followed by "SERA" once the last
                // one is due.
                val texts = getString(R.string.sera_greetings).split("|")
                val handler = ChattingHandler(this)

                for (i in 0 until texts.size) {
                    val msg = handler.obtainMessage()

                    msg.data.putString("message", texts[i])

                    handler.sendMessageDelayed(msg, (1000 * i).toLong())
                }

                val msg = handler.obtainMessage()

                msg.data.putString("message", "SERA")

                handler.sendMessageDelayed(msg, (texts.size * 1000).toLong())
            }
            RoomType.Result -> {
                title.text = getString(R.string.sera)

                fetchQuestionResult(false)
            }
            RoomType.Chatting -> {
                // Chatting room: both the "matchUserInfo" and "roomId" extras are required, and a
                // missing roomId throws at the !!.
                matchUser = intent.getSerializableExtra("matchUserInfo") as UserInfo
                title.text = matchUser?.username

                roomId = intent.getStringExtra("roomId")!!
                disposables = CompositeDisposable()

                findViewById<RecyclerView>(R.id.chatting_list).setOnTouchListener(ChattingTouchHideListener(this))
                // The send button is enabled only for non-blank input, e.g. "   " keeps it
                // disabled at 20% opacity.
                findViewById<EditText>(R.id.chatting_input).addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        chatInputSend.isEnabled = s != null && s.isNotBlank()
                        chatInputSend.alpha = if (s == null || s.isBlank()) .2f else 1f
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        // do nothing
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // do nothing
                    }
                })

                chatInputSend.isEnabled = false
                chatInputSend.alpha = .2f
                chatInputSend.setOnClickListener(ChattingActionClickListener(this, 3))

                // Places the list above the input bar, which only this mode uses.
                findViewById<RecyclerView>(R.id.chatting_list).let { list ->
                    val layoutParams = list.layoutParams

                    if (layoutParams is RelativeLayout.LayoutParams) {
                        layoutParams.addRule(RelativeLayout.ABOVE, R.id.chatting_input_container)
                    }

                    list.layoutParams = layoutParams
                }

                findViewById<ImageView>(R.id.chatting_input_add).setOnClickListener {
                    if (addMenuOpen) {
                        collapseAddMenu()
                    } else {
                        expandAddMenu()
                    }
                }
                findViewById<Button>(R.id.chatting_add_photo).setOnClickListener(ChattingActionClickListener(this, 2))
                // Returning false lets the field still take focus and show its cursor after the
                // menu closes.
                findViewById<EditText>(R.id.chatting_input).setOnTouchListener { v, event ->
                    if (!addMenuOpen) {
                        return@setOnTouchListener false
                    }

                    collapseAddMenu()

                    false
                }

                // Realm is opened only here, so every Realm use elsewhere depends on a Chatting
                // room.
                realm = Realm.getDefaultInstance()

                val chatRoom = realm?.where(ChatRoom::class.java)?.apply {
                    equalTo("roomId", roomId)
                }?.findFirst()

                // A stored sortOrder is used as a notification id: that notification is cancelled
                // and the field cleared in a transaction so it is not cancelled again. A room not
                // yet stored is handled by the ChattingConsumer transaction.
                if (chatRoom != null) {
                    if (chatRoom.sortOrder != null) {
                        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        val chatRoomId = chatRoom.sortOrder!!

                        manager.cancel(chatRoomId)

                        realm?.beginTransaction()

                        chatRoom.sortOrder = null

                        realm?.commitTransaction()
                    }
                } else {
                    realm?.executeTransaction(ChattingConsumer(this, 2))
                }

                // 채팅방 id로 채팅 내역 가져옴
                messages = realm?.where(ChatMessage::class.java)?.apply {
                    equalTo("roomId", roomId)
                    sort("createdDate")
                }?.findAll() ?: ArrayList()
            }
            else -> {
                return
            }
        }
    }

    /**
     * Only Chatting rooms use the socket. The client is created once; later resumes reuse it and
     * return early while it is still connected.
     */
    override fun onResume() {
        super.onResume()

        if (roomType == RoomType.Chatting) {
            val client = stompClient

            // The first resume builds the client on the ChattingWSURL path and observes its
            // lifecycle events on the main thread.
            if (client == null) {
                val newClient = StompClient(OkHttpConnectionProvider(ApiEndpoint.ChattingWSURL.path, null, OkHttpClient()))

                stompClient = newClient

                // 연결 상태 변화를 메인 스레드에서 받음
                val subscriber = newClient.lifecycle()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ChattingEventConsumer(this, 0))

                disposables.add(subscriber)
            } else if (client.isConnected) {
                return
            }

            // Reached with a new client or with one disconnected by onPause; both are connected
            // again below.
            val header = ArrayList<StompHeader>()

            header.add(StompHeader("accept-version", "1.1,1.0"))

            val connectClient = stompClient

            if (connectClient != null) {
                // Server and client heartbeats are both set to 10000 ms before connecting.
                connectClient.heartBeatTask.serverHeartbeatNew = 10000
                connectClient.heartBeatTask.clientHeartbeatNew = 10000
            }

            // STOMP 연결
            if (connectClient != null) {
                Log.d("StompClient", "Connect")

                if (connectClient.isConnected) {
                    Log.d("StompClient", "Already connected, ignore")
                } else {
                    // The connection is wired through the provider: its lifecycle stream goes to
                    // MultiCallback with the accept-version header, and its message stream feeds
                    // the chain below.
                    val provider = connectClient.connectionProvider as AbstractConnectionProvider

                    connectClient.lifecycleDisposable = provider.lifecycleStream.subscribe(MultiCallback(connectClient, header, 8))

                    // This Completable emits no items and only completes, so concatArray
                    // subscribes to the message stream after the CallbackDispatcher action has
                    // run.
                    val opened: Observable<String> = Completable.fromAction(CallbackDispatcher(provider, 19)).toObservable()

                    // Each raw frame is parsed by PARSE_TEXT, checked by ResultHandler with the
                    // heartbeat task, forwarded to the client's messageStream, then filtered by
                    // CONNECTED_CHECK before TaskHandler gets it. The resulting subscription is
                    // stored on the client, not in disposables.
                    connectClient.messagesDisposable = Observable.concatArray(opened, provider.messagesStream)
                        .map(DataConverters.PARSE_TEXT)
                        .filter(ResultHandler(connectClient.heartBeatTask, 11))
                        .doOnNext(CallbackDispatcher(connectClient.messageStream, 18))
                        .filter(CallbackHub.CONNECTED_CHECK)
                        .subscribe(TaskHandler(connectClient, 13))
                }
            }
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default locale and time zone; null, empty or unparsable
     * text gives the current time instead of an error.
     */
    fun parseDate(date: String?): Date {
        try {
            if (date.isNullOrEmpty()) {
                return Date()
            }

            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

            return format.parse(date) as Date
        } catch (e : Exception) {
            return Date()
        }
    }

    /**
     * Disconnects, updates the stored room through ResultHandler in a transaction, then hides the
     * input bar and removes the send listener so no further message can be sent.
     */
    fun closeChat() {
        stompClient?.disconnect()

        realm?.where(ChatRoom::class.java)?.apply {
            equalTo("roomId", roomId)
        }?.findFirst()?.let { chatRoom ->
            realm?.executeTransaction(ResultHandler(chatRoom, 7))
        }

        findViewById<RelativeLayout>(R.id.chatting_input_container).visibility = View.GONE
        findViewById<ImageButton>(R.id.chatting_input_send).setOnClickListener(null)
    }

    /**
     * The first back press only closes an open add menu; the next one leaves the screen.
     */
    override fun onBackPressed() {
        if (addMenuOpen) {
            collapseAddMenu()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Closes the Realm opened in onCreate and cancels every subscription collected in disposables.
     */
    override fun onDestroy() {
        realm?.close()

        disposables.dispose()

        super.onDestroy()
    }

    /**
     * Dropping the socket here is what makes onResume find an unconnected client and connect it
     * again.
     */
    override fun onPause() {
        stompClient?.disconnect()

        super.onPause()
    }

    companion object {
        /**
         * Formats the AM/PM marker followed by a 12-hour time, e.g. 14:05 in an English locale
         * gives "PM 02:05"; a null date makes format throw, and the result is an empty string.
         */
        @JvmStatic
        fun formatTime(activity: ChattingActivity, date: Date?): String {
            return try {
                SimpleDateFormat("aa hh:mm", Locale.getDefault()).format(date)
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Creates an empty PNG file in the app's external Pictures directory. createTempFile adds
         * random characters between the timestamp prefix and ".png", so two calls within the same
         * second still get different names.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun createImageFile(activity: ChattingActivity): File {
            // 이미지 파일명 생성
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            // This can be null when external storage is not available, in which case
            // createTempFile falls back to the default temporary directory.
            val storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

            // 실제 파일 저장
            return File.createTempFile("PNG_${timeStamp}_", ".png", storageDir)
        }
    }
}
