/*
 * Handles push messages and push-token changes. A received message updates the matching chat room
 * in Realm and shows a notification. Tapping the notification opens DraviTiaActivity with the room
 * and user extras, and an app-wide push intent is broadcast afterwards. A changed token is sent to
 * the server with device details as an Rx request on the io scheduler, and PushTokenStore handles
 * the result on the main thread. toTitleCase formats the device name for that request.
 */
package com.dorredor.faceting

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.Observable

import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dorredor.faceting.draviTia.DraviTiaActivity
import app.events.PushTokenStore
import sa.ApiRequest
import api.HttpMethod
import api.BodyFormat
import app.mylist.chat.ChatRoom
import io.realm.Realm
import java.util.UUID
import kotlin.random.Random

class AtLastFMSService : FirebaseMessagingService() {
    /**
     * Holds the token upload subscription after onNewToken returns; a later token change replaces
     * it.
     */
    @JvmField var pushDisposable: Disposable? = null

    override fun onMessageReceived(message: RemoteMessage) {
        val dataMap = message.data
        val notificationId = Random.Default.nextBits(0)
        val roomId = dataMap.getOrDefault("room", null)
        val userSeqId = dataMap.getOrDefault("opSeqId", null)

        // The Realm instance is opened and closed within this block, and the write runs in its own
        // transaction; a room id with no stored room changes nothing.
        if (roomId != null) {
            val realm = Realm.getDefaultInstance()
            val query = realm.where(ChatRoom::class.java)
            query.equalTo("roomId", roomId)
            val room = query.findFirst()
            if (room != null) {
                realm.beginTransaction()
                room.sortOrder = notificationId
                realm.commitTransaction()
            }
            realm.close()
        }

        // A missing body gives an empty notification text rather than null.
        val body = dataMap.getOrDefault("body", null) ?: ""

        val intent = Intent(this, DraviTiaActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Extras are added only when both values are present, and userSeqId must be a decimal
            // integer string or parseInt throws.
            if (roomId != null && userSeqId != null) {
                putExtra("roomId", roomId)
                putExtra("userSeqId", Integer.parseInt(userSeqId))
            }
        }
        // With FLAG_ONE_SHOT the PendingIntent can be sent only once; FLAG_UPDATE_CURRENT gives it
        // this push's extras.
        val requestCode = 1500000000
        val pendingIntent = PendingIntent.getActivity(this, requestCode,
            intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The cast requires the large-icon drawable to be a BitmapDrawable; any other drawable
        // type throws here.
        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_notification_large) as BitmapDrawable
        val largeIcon: Bitmap? = drawable.bitmap

        NotificationCompat.Builder(this, "1500000000").let {
            it.setLargeIcon(largeIcon)
            it.setSmallIcon(R.drawable.ic_notification_small)
            it.setContentTitle(getString(R.string.app_name))
            it.setContentText(body)
            it.setAutoCancel(true)
            it.setSound(defaultSoundUri)
            it.setContentIntent(pendingIntent)

            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notification channels exist only from Android O, and creating a channel whose id
            // already exists keeps the existing one instead of adding a duplicate, so this can run
            // on every message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel("1500000000", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT)
                nm.createNotificationChannel(channel)
            }

            nm.notify(notificationId, it.build())
        }

        // Sent after the notification is posted, so receivers registered for this action learn of
        // the push.
        sendBroadcast(Intent("com.dorredor.faceting.push"))
    }

    override fun onNewToken(newToken: String) {
        val prefs = getSharedPreferences("AtLast", Context.MODE_PRIVATE)
        val pushToken = prefs.getString("ApplicationPushToken", null)
        // The upload runs only when the token differs from the stored one and an access token is
        // stored; otherwise nothing is sent.
        if (pushToken == null || pushToken != newToken) {
            val accessToken = getSharedPreferences("AtLast", Context.MODE_PRIVATE).getString("AccessToken", null)
            if (accessToken != null) {
                var deviceId = prefs.getString("ApplicationIdentifier", null)
                // A missing identifier gets a fresh random UUID, which is handed to PushTokenStore
                // along with the new token.
                if (deviceId == null)
                    deviceId = UUID.randomUUID().toString()
                // With no stored user id, the path uses 0.
                val userSeqId = prefs.getInt("UserSeqId", 0)

                val path = String.format("/api/v1.0/users/%d/pushinfo", userSeqId)
                val url = "https://api.server.example:11512" + path

                val params = ContentValues().apply {
                    put("client_os", "0001030202")
                    put("deviceid", deviceId)
                    put("pushkey", newToken)
                    val manufacturer = Build.MANUFACTURER
                    val model = Build.MODEL
                    // Avoids repeating the maker: manufacturer "samsung" with model "SM-G991"
                    // gives "Samsung SM-G991", while a model that already starts with the
                    // manufacturer is title-cased alone. The prefix check is case-sensitive.
                    put("deviceinfo", if (model.startsWith(manufacturer)) {
                        toTitleCase(model)
                    } else toTitleCase(manufacturer) + " " + model)
                    put("osversion", Build.VERSION.RELEASE)
                }

                val apiRequest = ApiRequest(this, params, HttpMethod.PUT, url, BodyFormat.UrlEncoded)
                pushDisposable = Observable.create(apiRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(PushTokenStore(prefs, newToken, deviceId, this))
            }
        }
    }

    /**
     * Upper-cases the first letter at the start and after each whitespace, and keeps every other
     * character as it is. Non-letters do not use up the capital, so "1st gen" becomes "1St Gen".
     * Null or empty input is returned unchanged.
     */
    fun toTitleCase(text: String?): String? {
        if (TextUtils.isEmpty(text)) {
            return text
        }

        val arr = text!!.toCharArray()
        var capNext = true
        val buf = StringBuilder()

        for (c in arr) {
            if (capNext && Character.isLetter(c)) {
                buf.append(Character.toUpperCase(c))
                capNext = false
            } else {
                if (Character.isWhitespace(c)) {
                    capNext = true
                }

                buf.append(c)
            }
        }

        return buf.toString()
    }
}
