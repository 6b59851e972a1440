/*
 * Binds a target object and an int type so that one class can serve as many different callbacks,
 * each of which casts target to what it needs. For type 0, apply POSTs a gzip-compressed JSON
 * request and turns the HTTP result into a response record. For other types, apply deletes each
 * event listed in a cursor. handle connects a newly available analytics connector to the
 * Crashlytics proxy, and accept sends a server ResultData to a board list, a pool, menu or profile
 * screen, or a STOMP connection stream. The remaining callbacks forward to or act on target
 * directly, and apply rethrows every failure unchecked.
 */
package app.transport;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import io.realm.Realm;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Task;

import io.reactivex.rxjava3.functions.Consumer;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.analytics.BlockingAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.CrashlyticsOriginAnalyticsEventLogger;

import api.ResultData;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import board.BoardListFragment;
import board.TitleComparator;

import model.BoardItem;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;

import com.google.android.datatransport.cct.CctTransportBackend;
import com.google.android.datatransport.cct.internal.LogResponse;

import board.BoardListFragment.BoardListAdapter;

import com.dorredor.faceting.R;
import com.dorredor.faceting.draviTia.PoolConfigureActivity;
import com.dorredor.faceting.menu.MenuActivity;
import com.dorredor.faceting.user.ProfileActivity;

import java.util.concurrent.CountDownLatch;

import app.crashlytics.internal.CrashlyticsHelper;

import com.google.firebase.crashlytics.internal.Logger;

import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.CrashlyticsAnalyticsListener;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import com.google.firebase.encoders.EncodingException;

import util.ContentTypeHelper;


import io.reactivex.rxjava3.functions.Action;

import ua.naiksoftware.stomp.StompClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;


import com.google.android.datatransport.runtime.logging.Logging;

import app.chatting.ChatMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.screen.PoolConfigureFragment;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskHandler implements SQLiteEventStore.Function, Deferred.DeferredHandler, Continuation, OnCompleteListener, PurchasesUpdatedListener, Consumer, Realm.Transaction, Action {
    // Selects which callback this instance performs.
    public final int type;
    /**
     * The object a callback acts on. Its required class depends on which method runs and on type,
     * and a mismatch fails with ClassCastException when the callback runs.
     */
    public final Object target;

    @Override
    public final Object apply(Object o) {
        // The whole switch is wrapped so that checked exceptions such as IOException from the
        // connection can leave apply, which declares none, through sneakyThrow.
        try {
            switch (type) {
                case 0:
                    {
                        CctTransportBackend transportBackend = (CctTransportBackend) target;
                        CctTransportBackend.HttpRequest backendRequest = (CctTransportBackend.HttpRequest) o;
                        Logging.i("CctTransportBackend", "Making request to: %s", backendRequest.url);
                        // openConnection does not connect yet, so every setting below must come
                        // before getOutputStream.
                        HttpURLConnection connection = (HttpURLConnection) backendRequest.url.openConnection();
                        // The connect timeout is fixed at 30000 ms (30 s), while the read timeout
                        // comes from the backend instance.
                        connection.setConnectTimeout(30000);
                        connection.setReadTimeout(transportBackend.readTimeout);
                        connection.setDoOutput(true);
                        // Redirects are not followed, so a 301, 302 or 307 comes back to the
                        // caller with its Location instead of being chased here.
                        connection.setInstanceFollowRedirects(false);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.5"));
                        // Declares the gzip encoding that the GZIPOutputStream below actually
                        // applies to the body.
                        connection.setRequestProperty("Content-Encoding", "gzip");
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Accept-Encoding", "gzip");
                        String apiKey = backendRequest.apiKey;
                        // The API key header is sent only when the request carries a key.
                        if (apiKey != null) {
                            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
                        }
                        // try-with-resources closes the gzip stream before the connection stream,
                        // and closing the gzip stream writes its trailer.
                        try (OutputStream outputStream = connection.getOutputStream();
                                OutputStream stream = new GZIPOutputStream(outputStream)) {
                            transportBackend.dataEncoder.encode(backendRequest.requestBody,
                                    new BufferedWriter(new OutputStreamWriter(stream)));
                        } catch (ConnectException | UnknownHostException e) {
                            Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e);
                            return new CctTransportBackend.HttpResponse(500, null, 0L);
                        } catch (EncodingException | IOException e) {
                            Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e);
                            return new CctTransportBackend.HttpResponse(400, null, 0L);
                        }
                        // Reading the status code completes the request. An IOException here is
                        // not caught locally and leaves through the outer catch.
                        int responseCode = connection.getResponseCode();
                        Logging.i("CctTransportBackend", "Status Code: %d", responseCode);
                        Logging.d("CctTransportBackend", "Content-Type: %s",
                                connection.getHeaderField("Content-Type"));
                        Logging.d("CctTransportBackend", "Content-Encoding: %s",
                                connection.getHeaderField("Content-Encoding"));
                        // For a redirect status, the Location header is parsed into the URL
                        // returned with that code.
                        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                            String location = connection.getHeaderField("Location");
                            return new CctTransportBackend.HttpResponse(responseCode, new URL(location), 0L);
                        }
                        // Any other status that is not 200 returns with no redirect URL and a wait
                        // of 0.
                        if (responseCode != 200) {
                            return new CctTransportBackend.HttpResponse(responseCode, null, 0L);
                        }
                        // The body is decompressed only when the response Content-Encoding header
                        // is exactly "gzip". Otherwise it is read raw.
                        try (InputStream inputStream = connection.getInputStream();
                                InputStream stream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                                        ? new GZIPInputStream(inputStream)
                                        : inputStream) {
                            // The JSON body is parsed as a LogResponse, and only its next-request
                            // wait in milliseconds is kept in the result.
                            long nextRequestMillis = LogResponse.fromJson(
                                    new BufferedReader(new InputStreamReader(stream))).getNextRequestWaitMillis();
                            return new CctTransportBackend.HttpResponse(responseCode, null, nextRequestMillis);
                        }
                    }
                default:
                    {
                        // Each row supplies an int id in column 0 and a log source in column 1.
                        // Every listed event is deleted with the reason MESSAGE_TOO_OLD, and the
                        // result is null.
                        SQLiteEventStore eventStore = (SQLiteEventStore) target;
                        Cursor cursor = (Cursor) o;
                        while (cursor.moveToNext()) {
                            int id = cursor.getInt(0);
                            String logSource = cursor.getString(1);
                            eventStore.deleteWithReason(id, LogEventDropped.Reason.MESSAGE_TOO_OLD, logSource);
                        }
                        return null;
                    }
            }
        } catch (Throwable throwable) {
            // sneakyThrow never returns. The throw keyword only satisfies the compiler's
            // return-path check.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void handle(Provider provider) {
        // Runs when the deferred AnalyticsConnector provider becomes available.
        AnalyticsDeferredProxy analyticsBridge = (AnalyticsDeferredProxy) target;
        Logger logger = Logger.getLogger();
        logger.d("AnalyticsConnector now available.");
        AnalyticsConnector connector = (AnalyticsConnector) provider.get();
        CrashlyticsOriginAnalyticsEventLogger eventLogger = new CrashlyticsOriginAnalyticsEventLogger(connector);
        CrashlyticsAnalyticsListener listenerHolder = new CrashlyticsAnalyticsListener();
        // Registration is tried under the "clx" origin first. A null handle means it was refused,
        // and the code then retries under "crash".
        AnalyticsConnector.AnalyticsConnectorHandle handle = connector.registerAnalyticsConnectorListener("clx", listenerHolder);
        if (handle == null) {
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", "Could not register AnalyticsConnectorListener with Crashlytics origin.",
                        null);
            }
            handle = connector.registerAnalyticsConnectorListener("crash", listenerHolder);
            if (handle != null) {
                // The update warning is logged only when the "crash" fallback succeeded.
                Log.w("FirebaseCrashlytics",
                        "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.",
                        null);
            }
        }
        if (handle != null) {
            logger.d("Registered Firebase Analytics listener.");
            // Handlers queued on the proxy are moved to the new receiver. The receiver and logger
            // are then installed on both the listener and the proxy, all under the proxy's lock,
            // so any other code that synchronizes on the proxy sees either the old state or the
            // complete new one.
            CrashlyticsHelper eventReceiver = new CrashlyticsHelper(7, null);
            BlockingAnalyticsEventLogger blockingEventLogger = new BlockingAnalyticsEventLogger(eventLogger);
            synchronized (analyticsBridge) {
                for (BreadcrumbHandler listener : (ArrayList<BreadcrumbHandler>) analyticsBridge.breadcrumbHandlerList) {
                    eventReceiver.registerBreadcrumbHandler(listener);
                }
                listenerHolder.breadcrumbEventReceiver = eventReceiver;
                listenerHolder.crashlyticsOriginEventReceiver = blockingEventLogger;
                analyticsBridge.breadcrumbSource = eventReceiver;
                analyticsBridge.analyticsEventLogger = blockingEventLogger;
            }
        } else {
            // Reached when both origins refused the listener, and nothing is wired.
            logger.w("Could not register Firebase Analytics listener; a listener is already registered.", null);
        }
    }

    @Override
    public final void accept(Object o) throws JSONException {
        // Each case casts target to its screen or client and o to ResultData, except the default
        // case, which ignores o.
        switch (type) {
            case 7:
                {
                    BoardListFragment fragment = (BoardListFragment) target;
                    ResultData resultData = (ResultData) o;
                    // Only status 200 is handled. Any other status leaves the board list unchanged
                    // and shows nothing.
                    if (resultData.statusCode == 200) {
                        JSONArray jsonArray = new JSONObject(resultData.resultData).getJSONArray("board");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject boardJson = jsonArray.getJSONObject(i);
                            // Each array element becomes one BoardItem keyed by its "postid".
                            BoardItem boardItem = new BoardItem(boardJson.getInt("postid"));
                            // First board type whose name matches, 1 if none does.
                            int boardType = 0;
                            // Compares each candidate's code with the "boardtype" string, and
                            // Objects.equals tolerates null codes. For example, if no code
                            // matches, boardType stays 0 and the item is stored with type 1.
                            for (int candidate : ContentTypeHelper.values(2)) {
                                if (Objects.equals(ContentTypeHelper.boardTypeCode(candidate),
                                        boardJson.getString("boardtype"))) {
                                    boardType = candidate;
                                    break;
                                }
                            }
                            boardItem.type = boardType != 0 ? boardType : 1;
                            boardItem.title = boardJson.getString("title");
                            boardItem.content = boardJson.getString("content");
                            boardItem.date = boardJson.getString("regdate");
                            // Items are appended to the existing list, which is not cleared first,
                            // so repeated successful calls add to it.
                            fragment.boards.add(boardItem);
                        }
                        ArrayList boards = fragment.boards;
                        // Sorting by title happens only for two or more items, and then the
                        // adapter is told the data changed.
                        if (boards.size() > 1) {
                            Collections.sort(boards, new TitleComparator<>());
                        }
                        ((BoardListAdapter) fragment.boardAdapterHolder
                                .getValue(fragment, BoardListFragment.delegatedProperties[0])).notifyDataSetChanged();
                        return;
                    }
                    return;
                }
            case 10:
                {
                    // On success, the raw configuration text goes to a new PoolConfigureFragment
                    // under the "configure" argument. On failure, the activity is closed.
                    PoolConfigureActivity activity = (PoolConfigureActivity) target;
                    ResultData resultData = (ResultData) o;
                    if (resultData.statusCode == 200) {
                        String configure = resultData.resultData;
                        Fragment fragment = new PoolConfigureFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("configure", configure);
                        fragment.setArguments(bundle);
                        activity.replaceFragment(R.id.pool_configure_container, fragment,
                                activity.getString(R.string.pool_configure));
                    } else {
                        activity.finish();
                    }
                    return;
                }
            case 11:
                {
                    MenuActivity activity = (MenuActivity) target;
                    ResultData resultData = (ResultData) o;
                    // Success closes the menu screen, and failure reports the ResultData to the
                    // user.
                    if (resultData.statusCode == 200) {
                        activity.finish();
                    } else {
                        activity.showResultError(resultData);
                    }
                    return;
                }
            case 12:
                {
                    ProfileActivity activity = (ProfileActivity) target;
                    ResultData resultData = (ResultData) o;
                    if (resultData.statusCode == 200) {
                        // On success, the photo is uploaded first if it changed, and otherwise the
                        // profile is saved directly.
                        if (activity.draviTiaPhotoChanged) {
                            activity.uploadDraviTiaPhoto();
                        } else {
                            activity.saveProfile();
                        }
                    } else {
                        activity.showResultError(resultData);
                    }
                    return;
                }
            default:
                {
                    // Any type not listed above treats target as a StompClient and marks the
                    // connection as open.
                    StompClient client = (StompClient) target;
                    client.connectionStream.onNext(Boolean.TRUE);
                    return;
                }
        }
    }

    /**
     * The arguments come in the order target, then type.
     */
    public TaskHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List list) {
        // Forwards purchase updates to a wrapped listener unchanged.
        PurchasesUpdatedListener listener = (PurchasesUpdatedListener) target;
        listener.onPurchasesUpdated(billingResult, list);
    }

    @Override
    public final void execute(Realm realm) {
        ChatMessage message = (ChatMessage) target;
        // Runs inside a Realm transaction, so the read flag is persisted when that transaction
        // commits.
        message.setRead(true);
    }

    @Override
    public final void onComplete(Task task) {
        CountDownLatch latch = (CountDownLatch) target;
        // Counts down once for each completed task, whether it succeeded or failed.
        latch.countDown();
    }

    @Override
    public final void run() {
        CompositeDisposable disposable = (CompositeDisposable) target;
        // clear disposes the contained disposables but leaves the container usable for later
        // additions.
        disposable.clear();
    }

    @Override
    public final Object then(Task task) {
        TaskCompletionSource source = (TaskCompletionSource) target;
        // Copies the task's outcome into the completion source. A failed task is required to carry
        // an exception, and requireNonNull throws NullPointerException if it does not.
        if (task.isSuccessful()) {
            source.setResult(task.getResult());
        } else {
            Exception e = task.getException();
            Objects.requireNonNull(e);
            source.setException(e);
        }
        return null;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased, so the original throwable is thrown as is. Because T is
        // inferred as RuntimeException at the call site, no throws clause is needed there.
        throw (T) thrown;
    }
}
