/*
 * Holds one target and a kind and serves as several framework callbacks: an SQLite event-store
 * function, a transport critical section, a Task continuation, an Rx consumer and predicate, and a
 * Realm transaction. The event-store hooks clear dropped-event rows and stamp the upload time,
 * clean up the store, or schedule every active transport context. The continuation either reports
 * whether a Crashlytics report was enqueued or forwards a task's outcome to a
 * TaskCompletionSource. test watches STOMP frames to negotiate heart-beat intervals and start,
 * reschedule or abort the timers of a HeartBeatTask, whose fields it changes. accept updates
 * billing, pool-configuration and match-list screens from a ResultData, and the Realm hook updates
 * a chat room or message.
 */
package app.callback;

import ua.naiksoftware.stomp.HeartBeatTask;
import ua.naiksoftware.stomp.dto.StompMessage;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import io.realm.Realm;
import com.google.android.gms.tasks.TaskCompletionSource;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Predicate;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorredor.faceting.R;
import com.dorredor.faceting.billing.BillingActivity;
import com.dorredor.faceting.draviTia.PoolConfigureActivity;
import com.dorredor.faceting.myList.MyListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ResultData;
import app.chatting.ChatMessage;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import app.mylist.chat.ChatRoom;
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

/**
 * kind picks the branch only in execute, then and accept. apply and test ignore it.
 */
public final class ResultHandler implements SynchronizationGuard.CriticalSection, SQLiteEventStore.Function, Continuation, Consumer, Realm.Transaction, Predicate {

    /**
     * Switched on in execute(), then, execute(Realm) and accept; a value none of them names takes
     * that method's default branch.
     */
    public final int kind;
    /**
     * Cast to whatever the called hook expects, such as an SQLiteEventStore, WorkInitializer,
     * TaskCompletionSource, HeartBeatTask, Realm object or activity.
     */
    public final Object target;

    public ResultHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(final Object o) {
        final SQLiteEventStore eventStore = (SQLiteEventStore) this.target;
        final SQLiteDatabase sqLiteDatabase = (SQLiteDatabase) o;
        // Every dropped-event row is deleted, then the upload time is stamped. The clock's time is
        // written into the SQL text rather than bound.
        sqLiteDatabase.compileStatement("DELETE FROM log_event_dropped").execute();
        // Runs after the delete, so the rows are gone before the time is stamped; a clock time of
        // 5000 produces the statement text ending in last_metrics_upload_ms=5000.
        sqLiteDatabase.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventStore.clock.getTime()).execute();
        // The function's result is always null; only the two statements' side effects matter.
        return null;
    }

    @Override
    public final Object execute() {
        switch (this.kind) {
            case 0: {
                // The store's cleanUp result is returned unchanged as the critical section's
                // result.
                return ((EventStore) this.target).cleanUp();
            }
            default: {
                // Schedules each active context once, as its first attempt.
                for (final TransportContext key : ((WorkInitializer) this.target).store.loadActiveContexts()) {
                    ((WorkInitializer) this.target).scheduler.schedule(key, 1);
                }
                return null;
            }
        }
    }

    @Override
    public final Object then(final Task task) {
        switch (this.kind) {
            case 4: {
                boolean enqueued;
                // Returns true only when the task succeeded; a failed delete of the report file
                // logs a warning but still counts as enqueued.
                if (task.isSuccessful()) {
                    final CrashlyticsReportWithSessionId value = (CrashlyticsReportWithSessionId) task.getResult();
                    Logger logger = Logger.getLogger();
                    logger.d("Crashlytics report successfully enqueued to DataTransport: " + value.getSessionId());
                    final File reportFile = value.getReportFile();
                    if (reportFile.delete()) {
                        logger.d("Deleted report file: " + reportFile.getPath());
                    }
                    else {
                        logger.w("Crashlytics could not delete report file: " + reportFile.getPath(), null);
                    }
                    enqueued = true;
                }
                else {
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException());
                    enqueued = false;
                }
                return enqueued;
            }
            default: {
                final TaskCompletionSource callback = (TaskCompletionSource) this.target;
                // Forwards the task outcome to callback. A failed task with a null exception
                // throws instead of calling trySetException.
                if (task.isSuccessful()) {
                    callback.trySetResult(task.getResult());
                }
                else {
                    final Exception exception = task.getException();
                    Objects.requireNonNull(exception);
                    callback.trySetException(exception);
                }
                return null;
            }
        }
    }

    @Override
    public final boolean test(final Object value) {
        // Every branch reads or writes fields on this HeartBeatTask, so the negotiated intervals
        // and timers persist across frames.
        final HeartBeatTask client = (HeartBeatTask) this.target;
        final StompMessage frame = (StompMessage) value;
        final String command = frame.getStompCommand();
        switch (command) {
            case "CONNECTED": {
                // Negotiate heart-beat intervals from the server's "heart-beat" header.
                final String heartBeatHeader = frame.findHeader("heart-beat");
                if (heartBeatHeader != null) {
                    // Each interval is the larger of the local setting and the server's
                    // counterpart. With clientHeartbeatNew 10000 and header "5000,20000", the send
                    // interval becomes 20000. With serverHeartbeatNew 10000, the listen interval
                    // becomes 10000. A local setting of 0 keeps that direction off.
                    final String[] split = heartBeatHeader.split(",");
                    // Only when clientHeartbeatNew is positive is split[1] read, so a header
                    // without a comma then throws ArrayIndexOutOfBoundsException, and a
                    // non-numeric part makes parseInt throw NumberFormatException.
                    final int clientHeartbeatNew = client.clientHeartbeatNew;
                    if (clientHeartbeatNew > 0) {
                        client.clientHeartbeat = Math.max(clientHeartbeatNew, Integer.parseInt(split[1]));
                    }
                    final int serverHeartbeatNew = client.serverHeartbeatNew;
                    if (serverHeartbeatNew > 0) {
                        client.serverHeartbeat = Math.max(serverHeartbeatNew, Integer.parseInt(split[0]));
                    }
                }
                // Read after negotiation, so without a heart-beat header the values
                // clientHeartbeat and serverHeartbeat already held are used.
                final int clientHeartbeat = client.clientHeartbeat;
                // With both intervals at 0, no timers start and the scheduler stays unchanged.
                if (clientHeartbeat <= 0 && client.serverHeartbeat <= 0) {
                    break;
                }
                // The io scheduler is assigned before either timer is scheduled, and only when at
                // least one interval is positive.
                client.scheduler = Schedulers.io();
                if (clientHeartbeat > 0) {
                    Log.d("HeartBeatTask", "Client will send heart-beat every " + client.clientHeartbeat + " ms");
                    client.scheduleClientHeartBeat();
                }
                if (client.serverHeartbeat > 0) {
                    Log.d("HeartBeatTask", "Client will listen to server heart-beat every " + client.serverHeartbeat + " ms");
                    client.scheduleServerHeartBeatCheck();
                    // lastServerHeartBeat records the moment listening for server heart-beats began.
                    client.lastServerHeartBeat = System.currentTimeMillis();
                }
                break;
            }
            case "SEND": {
                // Each outgoing SEND disposes the pending client heart-beat and schedules it again,
                // the same call that starts sending heart-beats after CONNECTED.
                final Disposable sendDisposable = client.clientSendHeartBeatTask;
                if (sendDisposable != null) {
                    sendDisposable.dispose();
                }
                client.scheduleClientHeartBeat();
                break;
            }
            case "UNKNOWN": {
                // A frame whose payload is exactly a newline aborts the server heart-beat check
                // and is the only case that returns false; every other frame returns true.
                if ("\n".equals(frame.getPayload())) {
                    Log.d("HeartBeatTask", "<<< PONG");
                    client.abortServerHeartBeatCheck();
                    return false;
                }
                break;
            }
            case "MESSAGE": {
                // An incoming MESSAGE makes the same abortServerHeartBeatCheck call as a PONG, yet
                // still returns true.
                client.abortServerHeartBeatCheck();
                break;
            }
            default: {
                break;
            }
        }
        return true;
    }

    @Override
    public final void execute(final Realm realm) {
        switch (this.kind) {
            case 7: {
                ((ChatRoom) this.target).setRoomStatus("0001060302");
                return;
            }
            default: {
                ((ChatMessage) this.target).setRead(true);
                return;
            }
        }
    }

    @Override
    public final void accept(final Object callbackArgument) throws JSONException {
        switch (this.kind) {
            case 6: {
                final BillingActivity billingActivity = (BillingActivity) this.target;
                final ResultData result = (ResultData) callbackArgument;
                // A non-200 result or a null body shows nothing on the billing screen.
                if (result.statusCode != 200 || result.resultData == null) {
                    return;
                }
                final String title = billingActivity.getString(R.string.app_name);
                // The raw response body becomes the alert's message, titled with the app name,
                // with no buttons or listener passed.
                billingActivity.showAlertDialog(title, result.resultData, null, null, null);
                return;
            }
            case 9: {
                final PoolConfigureActivity poolConfigureActivity = (PoolConfigureActivity) this.target;
                final ResultData result = (ResultData) callbackArgument;
                if (result.statusCode == 200) {
                    // Any non-200 result stays on the screen and shows the error.
                    poolConfigureActivity.setResult(Activity.RESULT_OK);
                    poolConfigureActivity.finish();
                    return;
                }
                poolConfigureActivity.showResultError(result);
                return;
            }
            default: {
                final MyListActivity myListActivity = (MyListActivity) this.target;
                final ResultData result = (ResultData) callbackArgument;
                if (result.statusCode == 200 && result.resultData != null) {
                    final JSONObject jsonObject = new JSONObject(result.resultData);
                    // A 200 body without a "match" key leaves the adapter's list untouched, while
                    // a failure or null body clears it by passing null below.
                    final JSONArray matches = jsonObject.has("match") ? jsonObject.getJSONArray("match") : null;
                    if (matches != null) {
                        final ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                        // Objects are copied in array order; an element that is not a JSON object
                        // makes getJSONObject throw JSONException before the adapter is updated.
                        for (int length = matches.length(), i = 0; i < length; ++i) {
                            final JSONObject matchJson = matches.getJSONObject(i);
                            list.add(matchJson);
                        }
                        myListActivity.getMenuListAdapter().updateMatchList(list);
                    }
                    return;
                }
                myListActivity.getMenuListAdapter().updateMatchList(null);
                return;
            }
        }
    }
}
