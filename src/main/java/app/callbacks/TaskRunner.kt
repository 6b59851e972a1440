package app.callbacks

import actions.ActionSequence
import actions.CompletingAction
import adapters.StreamActionAdapter
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.view.TouchDelegate
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import com.google.firebase.messaging.FirebaseMessaging
import com.dorredor.faceting.R
import com.dorredor.faceting.chatting.ChattingActivity
import com.dorredor.faceting.draviTia.PoolRegistrationActivity
import com.dorredor.faceting.myList.MyListActivity
import connection.ConnectionProvider
import functions.StreamFunctions
import handlers.TaskHandler
import heartbeat.ChatApiService
import heartbeat.PingTask
import reactive.AsyncActionSource
import streams.MappedStream
import streams.WrappedStream
import tasks.Callback
import tasks.TaskResults
import java.util.Objects

/**
 * Runs one of five jobs, chosen by type: 0 sets up Firebase proxy notifications, 1 shows the
 * add-photo button, 2 and 3 widen a toolbar button's touch area, and any other value sends a ping.
 * target must match the chosen type, or the cast throws.
 */
class TaskRunner(val target: Any, val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                val context = (target as FirebaseMessaging).d
                val applicationContext = context.applicationContext
                // The job does nothing once the "proxy_notification_initialized" preference is
                // true. The application context is preferred, with the given context as fallback.
                if (!(applicationContext ?: context)
                                .getSharedPreferences("com.google.firebase.messaging", 0)
                                .getBoolean("proxy_notification_initialized", false)) {
                    // Delegation counts as enabled unless the manifest meta-data says otherwise
                    val delegationEnabled = try {
                        val appContext = context.applicationContext
                        val packageManager = appContext.packageManager
                        if (packageManager != null) {
                            val applicationInfo = packageManager.getApplicationInfo(appContext.packageName, 128)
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
                    // Setup only happens on API 29 and above. Below that, only a result holding
                    // null is made.
                    if (Build.VERSION.SDK_INT >= 29) {
                        ProxyNotificationHelper.initialize(context, delegationEnabled, Callback())
                    } else {
                        TaskResults.forValue(null)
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
                // getHitRect gives bounds in the parent's coordinates, which is what a
                // TouchDelegate on the parent expects. It reads the current layout, so the button
                // must already be laid out. Example: bounds (10,10)-(50,50) become
                // (-90,-90)-(150,150).
                activity.findViewById<ImageButton>(R.id.toolbar_image_right).getHitRect(rect)
                rect.left -= 100
                rect.top -= 100
                rect.right += 100
                rect.bottom += 100
                // A view holds one TouchDelegate, so this replaces any delegate the parent already
                // had.
                val parent = activity.findViewById<ImageButton>(R.id.toolbar_image_right).parent
                (parent as View).touchDelegate =
                        TouchDelegate(rect, activity.findViewById<ImageButton>(R.id.toolbar_image_right))
            }
            3 -> {
                val activity = target as MyListActivity
                // Enlarge the toolbar button's touch area by 100px on every side
                val rect = Rect()
                // Same as type 2: hit rect in parent coordinates, widened 100px on each side, for
                // example (10,10)-(50,50) becoming (-90,-90)-(150,150).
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
                // The ping's handler must be a TaskHandler whose target is a ChatApiService, or
                // the casts throw.
                val ping = target as PingTask
                val service = (ping.handler as TaskHandler).target as ChatApiService
                // Heartbeat frame
                val heartbeat = (service.connection as ConnectionProvider).send("\r\n")
                val stream = service.stream()
                val function = StreamFunctions.DEFAULT
                // A null stream throws here, before anything is wrapped or sent.
                Objects.requireNonNull(stream)
                val mapped = MappedStream(stream, function)
                val wrapped = WrappedStream(mapped)
                val sources = arrayOf<AsyncActionSource>(StreamActionAdapter(wrapped), heartbeat)
                val sequence = ActionSequence(sources)
                CompletingAction(sequence).start()
                Log.d("a", "PING >>>")
                // Runs on every ping, after the sequence has started.
                ping.execute()
            }
        }
    }
}
