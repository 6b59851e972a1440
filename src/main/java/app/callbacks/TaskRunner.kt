/*
 * Runs one of several unrelated jobs as a Runnable, chosen by an integer code given at
 * construction along with the object the job acts on. Code 0 sets up Firebase notification
 * proxying once. Codes 1 to 3 adjust views of specific activities. Every other code sends a STOMP
 * heartbeat and then calls scheduleClientHeartBeat. Each branch casts the target to the type it
 * expects, so a mismatched pair of target and code throws ClassCastException when run.
 */
package app.callbacks

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.view.TouchDelegate
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.ProxyNotificationInitializer
import com.dorredor.faceting.common.AtLastActivity
import ua.naiksoftware.stomp.HeartBeatTask
import ua.naiksoftware.stomp.StompClient
import com.dorredor.faceting.R
import com.dorredor.faceting.chatting.ChattingActivity
import com.dorredor.faceting.draviTia.PoolRegistrationActivity
import com.dorredor.faceting.myList.MyListActivity
import java.util.Objects

/**
 * target must match type: FirebaseMessaging for 0, ChattingActivity for 1,
 * PoolRegistrationActivity for 2, AtLastActivity for 3, and HeartBeatTask for any other value,
 * including negative codes.
 */
class TaskRunner(val target: Any, val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                val context = (target as FirebaseMessaging).context
                val applicationContext = context.applicationContext
                // Skips the whole setup once the stored flag is true. The preferences come from
                // the application context, falling back to the given context when that is null.
                if (!(applicationContext ?: context)
                                .getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
                                .getBoolean("proxy_notification_initialized", false)) {
                    // Delegation counts as enabled unless the manifest meta-data says otherwise
                    val delegationEnabled = try {
                        val appContext = context.applicationContext
                        val packageManager = appContext.packageManager
                        if (packageManager != null) {
                            // Example: meta-data with the key set to false yields false. A missing
                            // key, missing meta-data, a null package manager or an unknown package
                            // all yield true.
                            val applicationInfo = packageManager.getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
                            if (applicationInfo != null) {
                                val metaData = applicationInfo.metaData
                                if (metaData != null
                                        && metaData.containsKey("firebase_messaging_notification_delegation_enabled")) {
                                    applicationInfo.metaData.getBoolean("firebase_messaging_notification_delegation_enabled")
                                } else {
                                    true
                                }
                            } else {
                                true
                            }
                        } else {
                            true
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        true
                    }
                    // Proxy initialization happens only on Android 10 (API 29) and above; below
                    // that, the branch only builds an already completed task.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ProxyNotificationInitializer.initialize(context, delegationEnabled)
                    } else {
                        Tasks.forResult(null)
                    }
                }
            }
            1 -> {
                (target as ChattingActivity).findViewById<Button>(R.id.chatting_add_photo).visibility = View.VISIBLE
            }
            2 -> {
                val activity = target as PoolRegistrationActivity
                // Enlarge the toolbar button's touch area by 100px on every side
                val rect = Rect()
                // getHitRect gives bounds in the parent's coordinates, which is why the delegate
                // is set on the parent. Example: hit rect (10, 20, 60, 70) becomes (-90, -80, 160,
                // 170). If the button has not been laid out yet, the rect is all zeros and grows
                // to (-100, -100, 100, 100).
                activity.findViewById<ImageButton>(R.id.toolbar_image_right).getHitRect(rect)
                rect.left -= 100
                rect.top -= 100
                rect.right += 100
                rect.bottom += 100
                // A view holds a single touchDelegate, so this replaces any delegate the parent
                // already had.
                val parent = activity.findViewById<ImageButton>(R.id.toolbar_image_right).parent
                (parent as View).touchDelegate =
                        TouchDelegate(rect, activity.findViewById<ImageButton>(R.id.toolbar_image_right))
            }
            3 -> {
                val activity = target as AtLastActivity
                // Enlarge the toolbar button's touch area by 100px on every side
                val rect = Rect()
                // Same enlargement as code 2, against this activity's toolbar button.
                activity.findViewById<ImageButton>(R.id.toolbar_image_right).getHitRect(rect)
                rect.left -= 100
                rect.top -= 100
                rect.right += 100
                rect.bottom += 100
                val parent = activity.findViewById<ImageButton>(R.id.toolbar_image_right).parent
                (parent as View).touchDelegate =
                        TouchDelegate(rect, activity.findViewById<ImageButton>(R.id.toolbar_image_right))
            }
            else -> {
                // The ping's sender must be a StompClient, or the cast throws.
                val ping = target as HeartBeatTask
                val service = ping.sendCallback as StompClient
                // Heartbeat frame
                val heartbeat = service.connectionProvider.send("\r\n")
                val stream = service.connectionStream
                // A null stream throws here, before anything is sent.
                Objects.requireNonNull(stream)
                // Sent once the client is connected.
                heartbeat.startWith(stream.filter { it }.firstElement().ignoreElement()).onErrorComplete().subscribe()
                Log.d("HeartBeatTask", "PING >>>")
                // Runs as soon as subscribe returns, whether or not the frame has been sent yet.
                ping.scheduleClientHeartBeat()
            }
        }
    }
}
