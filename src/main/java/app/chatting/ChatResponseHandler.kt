/*
 * Turns either a REST reply or a STOMP socket frame into changes to the chat screen's Realm-stored
 * messages, with the constructor's kind deciding which one is expected. A 200 reply deletes the
 * room's messages and the matching room record, then finishes the screen. A socket payload is
 * parsed as a JSON object or a JSON array. An object is a typed event (JOIN, LEAVE or a message)
 * or a system notice, and an array is a batch of messages upserted by msgId. Everything read or
 * written lives on the activity (realm, messages, adapter, stompClient, disposables); the handler
 * itself holds only kind.
 */
package app.chatting

import android.util.Log
import api.ReadStatus
import api.ResultData
import app.callback.CallbackDispatcher
import app.callback.ResultHandler
import app.mylist.chat.ChatRoom
import com.dorredor.faceting.R
import com.dorredor.faceting.chatting.ChattingActivity
import io.reactivex.rxjava3.functions.Consumer
import io.realm.Sort
import sa.ApiRequest
import ua.naiksoftware.stomp.dto.StompMessage
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * Handles two payload kinds chosen by kind. 0 expects a ResultData reply, and any other value
 * expects a socket frame whose payload holds JSON. A value of the wrong type fails with
 * ClassCastException.
 */
class ChatResponseHandler(val activity: ChattingActivity, val kind: Int) : Consumer<Any> {

    /**
     * A missing key read with getString, or a sender that is not numeric, throws out of accept. Only
     * the date parse and the JOIN index fallback are caught below.
     */
    @Throws(JSONException::class)
    override fun accept(value: Any) {
        when (kind) {
            0 -> {
                val result = value as ResultData
                when (result.statusCode) {
                    200 -> {
                        // Both queries give null when activity.realm is null, and then the
                        // transaction below is skipped too, but the screen still finishes.
                        val roomMessages = activity.realm?.where(ChatMessage::class.java)
                                                     ?.equalTo("roomId", activity.roomId)
                                                     ?.findAll()
                        // Only one room record is removed: the first whose userSeqId is the match
                        // user's and whose roomStatus equals that literal status code.
                        val chatRoom = activity.realm?.where(ChatRoom::class.java)
                                                     ?.equalTo("userSeqId", activity.matchUser?.userSeqId)
                                                     ?.equalTo("roomStatus", "0001060301")
                                                     ?.findFirst()
                        // Both deletions run in one transaction, so they commit together or not at
                        // all.
                        activity.realm?.executeTransaction {
                            roomMessages?.deleteAllFromRealm()
                            chatRoom?.deleteFromRealm()
                        }
                        // The shown list was those messages.
                        activity.adapter?.notifyDataSetChanged()
                        // Finishing comes after the delete, so the screen never stays open on a
                        // room whose data is gone.
                        activity.finish()
                    }
                    else -> activity.showResultError(result)
                }
            }
            else -> {
                val frame = value as StompMessage
                // Every raw frame is logged before parsing, including frames that turn out not to
                // be JSON.
                Log.e("AtLast", "System : ${frame.payload}")
                // The payload is tried as an object first and then as an array. Text that is
                // neither becomes null, and the when below has no branch for null, so that frame
                // is dropped.
                val jsonElement: Any? = try {
                    JSONObject(frame.payload)
                } catch (e1: JSONException) {
                    try {
                        JSONArray(frame.payload)
                    } catch (e2: JSONException) {
                        null
                    }
                }
                when (jsonElement) {
                    is JSONObject -> {
                        val obj = jsonElement
                        // An object with a type is an event. One without a type but with both code
                        // and date is a system notice. Any other object is ignored.
                        if (obj.has("type")) {
                            when (obj.getString("type")) {
                                "JOIN" -> {
                                    val sender = obj.getString("sender")
                                    // The sender must be numeric text. It is compared with the
                                    // activity's own userSeqId to tell this user's own frames
                                    // apart.
                                    val senderSeq = Integer.parseInt(sender)
                                    val userSeqId = activity.userSeqId
                                    // A JOIN is answered only when this user joined. It then sends
                                    // a read for one msgId, chosen below.
                                    if (senderSeq == userSeqId) {
                                        // The msgId is "0" when the shown list is empty. Otherwise
                                        // it is the oldest unsent own message with a non-empty id
                                        // (ascending createdDate). Failing that, it is the oldest
                                        // sent own message with one. If there is no such sent
                                        // message, first() throws IndexOutOfBoundsException on the
                                        // empty result and the catch yields "0".
                                        val msgId = try {
                                            when (activity.messages.isEmpty()) {
                                                true -> "0"
                                                else -> {
                                                    val unsentId = activity.realm?.where(ChatMessage::class.java)
                                                            ?.equalTo("roomId", activity.roomId)
                                                            ?.equalTo("kind", "Me")
                                                            ?.equalTo("sent", false)
                                                            ?.isNotEmpty("messageId")
                                                            ?.sort("createdDate")
                                                            ?.findFirst()
                                                            ?.messageId
                                                    // fall back to the sent messages when no unsent one has an id
                                                    if (unsentId.isNullOrEmpty()) {
                                                        activity.realm?.where(ChatMessage::class.java)
                                                                ?.equalTo("roomId", activity.roomId)
                                                                ?.equalTo("kind", "Me")
                                                                ?.equalTo("sent", true)
                                                                ?.isNotEmpty("messageId")
                                                                ?.sort("createdDate")
                                                                ?.findAll()
                                                                ?.first()
                                                                ?.messageId
                                                    } else {
                                                        unsentId
                                                    }
                                                }
                                            }
                                        } catch (e1: IndexOutOfBoundsException) {
                                            "0"
                                        }
                                        // This is reached only when the realm is null, since every
                                        // other path yields a text. No read is sent then.
                                        if (msgId.isNullOrEmpty()) return
                                        val jsonObject = JSONObject().apply {
                                            put("msgId", msgId)
                                        }
                                        // The destination is readPath formatted with roomId.
                                        // onErrorComplete turns a failed send into completion. The
                                        // subscription goes into disposables so the activity can
                                        // dispose it.
                                        activity.disposables.add(
                                            activity.stompClient!!.send(String.format(activity.readPath, activity.roomId), jsonObject.toString()).onErrorComplete().subscribe()
                                        )
                                    }
                                }
                                "LEAVE" -> {
                                }
                                else -> {
                                    // A sender that reads as the text "null" is not parsed as a
                                    // number and is handled as an incoming message.
                                    if (obj.getString("sender") != "null") {
                                        val sender = obj.getString("sender")
                                        val senderSeq = Integer.parseInt(sender)
                                        val userSeqId = activity.userSeqId
                                        // A message from this user is the server's echo of
                                        // something sent from here. It updates the matching local
                                        // unsent record instead of adding a row.
                                        if (senderSeq == userSeqId) {
                                            val msgId = obj.getString("msgId")
                                            val content = obj.getString("content")
                                            val sendDate = obj.getString("sendDate")
                                            val contentType = obj.getString("contentType")
                                            val updatedIndex: Int
                                            // The content type decides how the local record is
                                            // found. For any type other than these two codes, the
                                            // handler returns with no update.
                                            when (contentType) {
                                                "0001060101" -> {
                                                    // For the first code, the match is the unsent record
                                                    // whose imageUrl equals the echoed content.
                                                    val updatedMessage = activity.realm?.where(ChatMessage::class.java)
                                                                            ?.equalTo("roomId", activity.roomId)
                                                                            ?.equalTo("imageUrl", content)
                                                                            ?.equalTo("sent", false)
                                                                            ?.findFirst()
                                                    updatedMessage ?: return
                                                    // The transaction object receives the local record,
                                                    // the server msgId, the activity and the sendDate.
                                                    activity.realm?.executeTransaction(MarkMessageRead(updatedMessage, msgId, activity, sendDate))
                                                    updatedIndex = activity.messages.indexOf(updatedMessage)
                                                    // The elvis yields the non-null adapter as this
                                                    // branch's value, so notifyItemChanged below is
                                                    // called on it. A null adapter returns before the
                                                    // notify.
                                                    activity.adapter ?: return
                                                }
                                                "0001060102" -> {
                                                    // For the second code, the match is the first unsent
                                                    // record of that content type that already has a
                                                    // messageId.
                                                    val updatedMessage = activity.realm?.where(ChatMessage::class.java)
                                                                            ?.equalTo("roomId", activity.roomId)
                                                                            ?.isNotNull("messageId")
                                                                            ?.equalTo("contentType", "0001060102")
                                                                            ?.equalTo("sent", false)
                                                                            ?.findFirst()
                                                    updatedMessage ?: return
                                                    // Besides the msgId and sendDate, the echoed content
                                                    // is passed to the update transaction.
                                                    activity.realm?.executeTransaction(ChattingMessageUpdateTransaction(updatedMessage, msgId, content, activity, sendDate))
                                                    updatedIndex = activity.messages.indexOf(updatedMessage)
                                                    activity.adapter ?: return
                                                }
                                                else -> {
                                                    return
                                                }
                                            }.notifyItemChanged(updatedIndex)
                                        } else {
                                            // Messages from the other user go to the activity's
                                            // receive handling unchanged.
                                            activity.handleMessageReceived(obj)
                                        }
                                    } else {
                                        activity.handleMessageReceived(obj)
                                    }
                                }
                            }
                        } else if (obj.has("code") && obj.has("date")) {
                            val code = obj.getString("code")
                            // position of the matching code (1-based), the first one when nothing matches
                            val codeValue = SystemCode.values().indexOfFirst { it.code == code } + 1
                            if ((if (codeValue == 0) 1 else codeValue) == 2) {
                                // The notice is a local message with the leave string as text and
                                // kind value 4. It has no messageId.
                                val chatItem = ChatMessage().apply {
                                    this.messageText = activity.getString(R.string.chat_user_leave)
                                    setKindFromValue(4)
                                }
                                val dateString = obj.getString("date")
                                // The date uses millisecond precision in the default locale. An
                                // empty or unparseable date falls back to the current time instead
                                // of throwing.
                                val date = when {
                                    dateString.isNullOrEmpty() -> Date()
                                    else ->
                                        try {
                                            SimpleDateFormat(
                                                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                                                Locale.getDefault()
                                            ).parse(dateString) as Date
                                        } catch (e: Exception) {
                                            Date()
                                        }
                                }
                                chatItem.createdDate = date
                                // The notice is saved before closeChat, so it is stored even
                                // though the chat closes.
                                activity.saveMessage(chatItem)
                                activity.closeChat()
                            }
                        }
                    }
                    is JSONArray -> {
                        // An empty array still calls insertDateSeparators(0), then returns. In
                        // that case there is no adapter refresh and no read batch.
                        val array = jsonElement.takeUnless { it?.length() == 0 } ?: return activity.insertDateSeparators(0)
                        // This becomes true when any message from the other user is already stored
                        // locally. It triggers the resend pass after the loop.
                        var isEcho = false
                        // This holds {msgId} objects for newly stored messages from the other
                        // user, sent together at the end.
                        val batch = ArrayList<JSONObject>()
                        for (i in 0 until array.length()) {
                            val obj = array.getJSONObject(i)
                            // Each element must have sendDate, sender and msgId. A missing one
                            // throws and aborts the rest of the batch.
                            val date = activity.parseDate(obj.getString("sendDate"))
                            val sender = obj.getString("sender")
                            val senderSeq = Integer.parseInt(sender)
                            val userSeq = activity.userSeqId

                            if (senderSeq == userSeq) {
                                val messageId = obj.getString("msgId")
                                // A missing content key becomes an empty string. Such a message
                                // then matches a latest stored message whose content is also
                                // empty.
                                val content = obj.takeIf { it.has("content") }?.getString("content") ?: ""
                                // The read value is matched to a ReadStatus constant by name. An
                                // unknown name gives null, while a missing read key throws.
                                val readStatus = ReadStatus.values().find { it.name == obj.getString("read") }

                                // The lookup is exact on room and server msgId, so a message
                                // already stored under this id is updated in place.
                                val echoMessage = activity.realm!!.where(ChatMessage::class.java)
                                                      .equalTo("roomId", activity.roomId)
                                                      .equalTo("messageId", messageId)
                                                      .findFirst()

                                when (echoMessage) {
                                    null -> {
                                        // The sort is descending by createdAt, so this is the
                                        // latest stored message in the room that has an id.
                                        val lastMessage = activity.realm?.where(ChatMessage::class.java)
                                                              ?.equalTo("roomId", activity.roomId)
                                                              ?.isNotNull("messageId")
                                                              ?.sort("createdDate", Sort.DESCENDING)
                                                              ?.findFirst()
                                        // same content as the stored message: update it instead of adding a new one
                                        when {
                                            // Example: the latest stored message has content "hi"
                                            // and the server sends "hi" under a new msgId. That
                                            // row is updated through ApiRequest with the new id
                                            // and data. Content "hello" instead saves a new row.
                                            lastMessage != null && lastMessage.content == content -> {
                                                activity.realm?.executeTransaction(ApiRequest(lastMessage, messageId, obj, readStatus, date))
                                            }
                                            else -> {
                                                // A new own message from the server is stored with
                                                // kind value 2. Its userName is the match user's seq
                                                // id as text.
                                                val chatItem = ChatMessage().apply {
                                                    this.userName = activity.matchUser?.userSeqId?.toString()

                                                    setKindFromValue(2)

                                                    if (obj.has("contentType")) {
                                                        val contentType = obj.getString("contentType")
                                                        // position of the matching content type (1-based), the first one when nothing matches
                                                        val contentTypeValue = ContentType.values().indexOfFirst { it.code == contentType } + 1
                                                        setContentTypeFromValue(if (contentTypeValue == 0) 1 else contentTypeValue)
                                                    }

                                                    this.messageId = messageId
                                                    this.messageText = content
                                                    this.createdDate = date
                                                }
                                                activity.saveMessage(chatItem)
                                            }
                                        }
                                    }
                                    else -> {
                                        // The existing record is updated from the server object,
                                        // together with the parsed read status and date.
                                        activity.realm?.executeTransaction(ChattingMessageTransaction(obj, echoMessage, readStatus, date))
                                    }
                                }
                            } else {
                                val messageId = obj.getString("msgId")
                                // Messages from the other user are also looked up by room and
                                // server msgId, but with a null-tolerant realm.
                                val echoMessage = activity.realm?.where(ChatMessage::class.java)
                                                      ?.equalTo("roomId", activity.roomId)
                                                      ?.equalTo("messageId", messageId)
                                                      ?.findFirst()

                                when (echoMessage) {
                                    null -> {
                                        val chatItem = ChatMessage()

                                        chatItem.userName = activity.matchUser?.userSeqId?.toString()
                                        // With no contentType key, the message is plain incoming
                                        // text with kind value 3.
                                        if (obj.has("contentType")) {
                                            val contentType = obj.getString("contentType")
                                            // position of the matching content type (1-based), the first one when nothing matches
                                            var contentTypeValue = ContentType.values().indexOfFirst { it.code == contentType } + 1
                                            if (contentTypeValue == 0) {
                                                contentTypeValue = 1
                                            }
                                            chatItem.setContentTypeFromValue(contentTypeValue)

                                            // The fourth ContentType code is stored as kind 4 with
                                            // the code itself as its text, and closes the chat.
                                            // The loop still goes on through the rest of the
                                            // array.
                                            if (contentTypeValue == 4) {
                                                chatItem.setKindFromValue(4)

                                                chatItem.messageText = contentType

                                                activity.closeChat()
                                            } else {
                                                chatItem.setKindFromValue(3)
                                                // content is required here, unlike for own messages,
                                                // and a missing key throws.
                                                chatItem.messageText = obj.getString("content")
                                            }
                                        } else {
                                            chatItem.setKindFromValue(3)
                                            chatItem.messageText = obj.getString("content")
                                        }
                                        chatItem.messageId = messageId
                                        chatItem.createdDate = date

                                        activity.saveMessage(chatItem)

                                        // Only newly saved messages from the other user are queued
                                        // for the read batch. Already stored ones are not queued
                                        // again.
                                        batch.add(
                                            JSONObject().apply { put("msgId", messageId) }
                                        )
                                    }
                                    else -> {
                                        // An existing record from the other user is passed to a
                                        // transaction with the value 8, and the resend pass is
                                        // flagged.
                                        activity.realm?.executeTransaction(ResultHandler(echoMessage, 8))
                                        isEcho = true
                                    }
                                }
                            }
                        }
                        if (isEcho) {
                            // All of this user's unsent messages in the room are collected once
                            // any duplicate was seen in the batch.
                            val messages = activity.realm?.where(ChatMessage::class.java)
                                               ?.equalTo("roomId", activity.roomId)
                                               ?.equalTo("kind", "Me")
                                               ?.equalTo("sent", false)
                                               ?.findAll()
                            if (messages != null && messages.size > 0) {
                                for (message in messages) {
                                    // Each unsent message first goes through a transaction with
                                    // the value 9. Then its msgId is passed on its own to
                                    // sendMessageOrRead.
                                    activity.realm?.executeTransaction(CallbackDispatcher(message, 9))
                                    val jsonObject = JSONObject().apply {
                                        put("msgId", message.messageId)
                                    }
                                    activity.sendMessageOrRead(null, jsonObject)
                                }
                            }
                        }
                        // The count passed is the array length, including elements that updated
                        // existing rows instead of adding new ones.
                        activity.insertDateSeparators(array.length())
                        // A full refresh is used because the batch may have inserted, updated and
                        // separated rows all at once.
                        activity.adapter?.notifyDataSetChanged()
                        // The batch is sent even when it is empty, for example when every element
                        // was this user's own message.
                        activity.sendMessageOrRead(batch, null)
                    }
                }
            }
        }
    }
}
