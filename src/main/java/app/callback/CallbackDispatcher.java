/*
 * Routes many unrelated library and app callbacks through one object that holds a target and a
 * kind. Each interface method casts target, and often its argument, to the one type it expects and
 * acts on it, so a wrong pairing fails with a ClassCastException. Results go back to the calling
 * library as a token, null or nothing, while the side effects land on the target: stores, Realm
 * objects, activities, a subject or a connection provider. For the methods that switch, the kind
 * passed to the constructor must match both the target's type and the interface method the caller
 * will invoke.
 */
package app.callback;

import com.facebook.login.LoginManager;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.messaging.GmsRpc;
import com.google.firebase.messaging.TopicsSubscriber;
import io.reactivex.rxjava3.exceptions.UndeliverableException;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.PublishSubject;
import ua.naiksoftware.stomp.dto.StompMessage;
import ua.naiksoftware.stomp.provider.AbstractConnectionProvider;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;
import com.dorredor.faceting.common.AtLastApplication;
import com.dorredor.faceting.draviTia.PoolRegistrationActivity;
import com.dorredor.faceting.myList.MyListActivity;
import com.dorredor.faceting.user.ProfileActivity;
import com.dorredor.faceting.user.WithdrawalActivity;

import app.mylist.chat.ChatRoom;
import app.mylist.chat.RoomCreateTransaction;
import app.mylist.chat.RoomMessageUpdate;
import app.mylist.chat.RoomProfileUpdate;
import app.chatting.ChatMessage;
import app.dravitia.PoolRegistrationCallback;
import app.dravitia.PoolRegistrationUploadCallback;
import app.ui.screen.UserDetailFragment;
import api.PhotoType;
import api.ResultData;
import api.SortOrder;
import api.UploadRequest;
import mylist.ChattingListFragment;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One callback object for many call sites; {@code kind} selects which behaviour runs.
 */
public final class CallbackDispatcher implements SynchronizationGuard.CriticalSection, SQLiteEventStore.Function, BreadcrumbSource, Deferred.DeferredHandler, OnSuccessListener, Continuation, OnCompleteListener, Realm.Transaction, Consumer, ActivityResultCallback, Action {
    /**
     * Selects the branch in apply, execute and accept; the other callback methods ignore it.
     */
    public final int kind;

    /**
     * Receiver of every callback; its runtime type has to match the cast made by whichever method
     * is invoked.
     */
    public final Object target;

    /**
     * Stores both values as given; nothing checks here that target suits kind.
     */
    public CallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Runs as a synchronization critical section and returns the metrics loaded by the client
     * health metrics store held in target.
     */
    @Override
    public final Object execute() {
        return ((ClientHealthMetricsStore) target).loadClientMetrics();
    }

    /**
     * Target is the analytics proxy; the listener reaches its current breadcrumb source.
     */
    @Override
    public final void registerBreadcrumbHandler(BreadcrumbHandler listener) {
        AnalyticsDeferredProxy component = (AnalyticsDeferredProxy) target;
        // Locking on component keeps the check of the breadcrumb source, the add to the handler
        // list and the registration with the source together as one step.
        synchronized (component) {
            // The listener is also recorded in the handler list only while the source is the
            // disabled one; it is passed to the source in every case.
            if (component.breadcrumbSource instanceof DisabledBreadcrumbSource) {
                component.breadcrumbHandlerList.add(listener);
            }
            component.breadcrumbSource.registerBreadcrumbHandler(listener);
        }
    }

    /**
     * Runs when the task finishes, whether it succeeded or failed, and cancels target's scheduled
     * future; false means a run already in progress is not interrupted.
     */
    @Override
    public final void onComplete(Task task) {
        ((ScheduledFuture) target).cancel(false);
    }

    /**
     * Turns the task's Bundle into a token string: registration_id is preferred, then
     * unregistered; otherwise the error value becomes the IOException message. A bundle holding
     * only error=X throws IOException("X").
     */
    @Override
    public final Object then(Task task) {
        try {
            // Fails with NullPointerException if no target was given; target is not used after
            // this check.
            Objects.requireNonNull((GmsRpc) target);
            // getResult rethrows an IOException that the task failed with, and the catch below
            // passes it on unchanged.
            BaseBundle bundle = (Bundle) task.getResult(IOException.class);
            if (bundle == null) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
            String token = bundle.getString("registration_id");
            if (token == null) {
                token = bundle.getString("unregistered");
                if (token == null) {
                    String error = bundle.getString("error");
                    if ("RST".equals(error)) {
                        throw new IOException("INSTANCE_ID_RESET");
                    }
                    if (error != null) {
                        throw new IOException(error);
                    }
                    // Neither token key nor error is present: the whole bundle is logged with a
                    // fresh Throwable for a stack trace before failing as SERVICE_NOT_AVAILABLE.
                    Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
            }
            return token;
        } catch (Throwable thrown) {
            // Every Throwable, including the checked IOException, leaves through sneakyThrow, so
            // then does not have to declare it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * obj is the TopicsSubscriber delivered by a successful task, and target is the messaging
     * instance whose auto-init setting gates the sync.
     */
    @Override
    public final void onSuccess(Object obj) {
        FirebaseMessaging firebaseMessaging = (FirebaseMessaging) target;
        TopicsSubscriber subscriber = (TopicsSubscriber) obj;
        // Nothing happens unless auto-init is on and the store holds a pending topic operation.
        if (firebaseMessaging.isAutoInitEnabled() && subscriber.getStore().getNextTopicOperation() != null) {
            boolean syncScheduled;
            // The sync flag is read under the subscriber's lock, and a sync is started at once
            // only when none was scheduled.
            synchronized (subscriber) {
                syncScheduled = subscriber.isSyncScheduled();
            }
            if (!syncScheduled) {
                // A delay of zero seconds asks for the sync to run right away rather than later.
                subscriber.syncWithDelaySecondsInternal(0L);
            }
        }
    }

    /**
     * Drains a query cursor; both branches return null, so the whole result is in their side
     * effects.
     */
    @Override
    public final Object apply(Object obj) {
        switch (kind) {
            // Groups rows by the long in column 0 into target's map, creating a HashSet the first
            // time an id appears; columns 1 and 2 form a Metadata entry. Rows (5,a,b) and (5,c,d)
            // give 5 mapped to a set of two Metadata entries. The id is boxed to Long, so the
            // map's keys must be Long for lookups to match.
            case 2: {
                Map map = (Map) target;
                Cursor cursor = (Cursor) obj;
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    Set set = (Set) map.get(id);
                    if (set == null) {
                        set = new HashSet<>();
                        map.put(id, set);
                    }
                    set.add(new SQLiteEventStore.Metadata(cursor.getString(1), cursor.getString(2)));
                }
                return null;
            }
            // Each row holds a count in column 0 and a log source in column 1, recorded as dropped
            // events with reason MAX_RETRIES_REACHED.
            default: {
                SQLiteEventStore eventStore = (SQLiteEventStore) target;
                Cursor cursor = (Cursor) obj;
                Objects.requireNonNull(eventStore);
                while (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    String logSource = cursor.getString(1);
                    eventStore.recordLogEventDropped(count, LogEventDropped.Reason.MAX_RETRIES_REACHED, logSource);
                }
                return null;
            }
        }
    }

    /**
     * Runs inside a Realm transaction, which these writes to managed objects require: kind 9 marks
     * target's message as read, and any other kind deletes every object in target's results.
     */
    @Override
    public final void execute(Realm realm) {
        switch (kind) {
            case 9: {
                ChatMessage chatMessage = (ChatMessage) target;
                chatMessage.setRead(true);
                return;
            }
            default: {
                RealmResults results = (RealmResults) target;
                results.deleteAllFromRealm();
                return;
            }
        }
    }

    /**
     * Called when the deferred native component becomes available; logs at debug level (3) only if
     * that tag allows it, then stores provider.get() in the proxy's availableNativeComponent.
     */
    @Override
    public final void handle(Provider provider) {
        CrashlyticsNativeComponentDeferredProxy proxy = (CrashlyticsNativeComponentDeferredProxy) target;
        Objects.requireNonNull(proxy);
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", (Throwable) null);
        }
        proxy.availableNativeComponent.set((CrashlyticsNativeComponent) provider.get());
    }

    /**
     * obj maps each requested permission to whether it was granted. An empty map leaves allGranted
     * true and still triggers requestLocation, because the loop never clears the flag.
     */
    @Override
    public final void onActivityResult(Object obj) {
        Map map = (Map) obj;
        UserDetailFragment userDetailFragment = (UserDetailFragment) target;
        // Only the granted flags are kept; their order does not matter because a single false
        // decides the result.
        ArrayList list = new ArrayList<>(map.size());
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            list.add((Boolean) entry.getValue());
        }
        // Only when every requested permission was granted
        boolean allGranted = true;
        Iterator it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (!(Boolean) it.next()) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            userDetailFragment.requestLocation();
        }
    }

    /**
     * Handles results by kind: 14 syncs chat rooms, 10 finishes a language change, 12 starts the
     * pool photo upload, 11 shows a global error, 16 saves a profile, 17 completes a withdrawal,
     * and every other kind forwards a message.
     */
    @Override
    public final void accept(Object obj) throws JSONException {
        switch (this.kind) {
            case 14: {
                ResultData resultData = (ResultData) obj;
                MyListActivity activity = (MyListActivity) target;
                // A status other than 200 or a null body leaves the stored rooms and the list
                // untouched.
                if (resultData.statusCode == 200 && resultData.resultData != null) {
                    JSONArray rooms = new JSONArray(resultData.resultData);
                    int length = rooms.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = rooms.getJSONObject(i);
                        JSONObject user = item.getJSONObject("user");
                        JSONObject partner = item.getJSONObject("receiver");
                        // The partner is whichever side is not the current user. With current id
                        // 7, user 7 and receiver 9, the partner is 9; with user 9, the partner is
                        // the user object itself.
                        if (user.getInt("userseqid") != activity.getUserSeqId()) {
                            partner = user;
                        }
                        String roomId = item.getString("room");
                        String partnerName = partner.getString("name");
                        int partnerSeqId = partner.getInt("userseqid");
                        // unread_cnt is always read from the user object, even when that object is
                        // the partner.
                        int unreadCount = user.getInt("unread_cnt");
                        RealmQuery roomQuery = activity.getRealm().where(ChatRoom.class);
                        roomQuery.equalTo("roomId", item.getString("room"));
                        ChatRoom chatRoom = (ChatRoom) roomQuery.findFirst();
                        // An existing room gets a message update when its stored time differs from
                        // the parsed lastMsgTime, otherwise only a profile update when the unread
                        // count changed. An unknown room id creates a new room, and each change
                        // runs in its own transaction.
                        if (chatRoom != null) {
                            if (!Objects.equals(chatRoom.getUpdatedAt(), activity.parseDate(item.getString("lastMsgTime")))) {
                                RoomMessageUpdate roomMessageUpdate = new RoomMessageUpdate(chatRoom, item, partnerName, unreadCount, activity);
                                activity.getRealm().executeTransaction(roomMessageUpdate);
                            } else if (chatRoom.getUnreadCount() != unreadCount) {
                                activity.getRealm().executeTransaction(new RoomProfileUpdate(chatRoom, partnerName, item, unreadCount));
                            }
                        } else {
                            Realm realm = activity.getRealm();
                            realm.executeTransaction(new RoomCreateTransaction(activity, roomId, partnerName, item, partnerSeqId, unreadCount));
                        }
                    }
                    RealmQuery query;
                    // Rooms are listed newest message first when the Newest order is chosen, and
                    // alphabetically by userName for any other order.
                    if (activity.getRoomOrder() == SortOrder.Newest) {
                        query = activity.getRealm().where(ChatRoom.class);
                        query.sort("lastMsgTime", Sort.DESCENDING);
                    } else {
                        query = activity.getRealm().where(ChatRoom.class);
                        query.sort("userName");
                    }
                    RealmResults results = query.findAll();
                    // The list view is refreshed only when the adapter's first fragment is the
                    // chatting list; otherwise the stored rooms change but no view is updated.
                    Object firstFragment = activity.getMenuListAdapter().fragments.get(0);
                    ChattingListFragment chattingListFragment;
                    if (firstFragment instanceof ChattingListFragment) {
                        chattingListFragment = (ChattingListFragment) firstFragment;
                    } else {
                        chattingListFragment = null;
                    }
                    if (chattingListFragment != null) {
                        chattingListFragment.rooms = results;
                        chattingListFragment.updateEmptyState();
                        ((ChattingListFragment.RoomListAdapter) chattingListFragment.roomListAdapter.getValue(chattingListFragment, ChattingListFragment.properties[1])).notifyDataSetChanged();
                        ((SwipeRefreshLayout) chattingListFragment.findCachedView(R.id.my_list_chatting_swipe_layout)).setRefreshing(false);
                    }
                }
                return;
            }
            // Every kind not named below pushes obj into target's subject as a StompMessage; any
            // other obj type fails the cast.
            default:
                ((PublishSubject) target).onNext((StompMessage) obj);
                return;
            case 10: {
                ResultData resultData = (ResultData) obj;
                AtLastActivity activity = (AtLastActivity) target;
                // Only a 200 status dismisses the language dialog, clears fragments and recreates
                // the activity; other statuses are ignored without a message.
                if (resultData.statusCode == 200) {
                    activity.getLanguageDialog().dismiss();
                    activity.clearFragments();
                    activity.recreate();
                }
                return;
            }
            case 12: {
                ResultData resultData = (ResultData) obj;
                PoolRegistrationActivity activity = (PoolRegistrationActivity) target;
                if (resultData.statusCode == 200) {
                    // Builds the upload request: %d takes the user seq id, so id 42 gives
                    // /api/v1.0/users/42/img, and img_info is a one-element JSON array describing
                    // a single main image.
                    String path = String.format("/api/v1.0/users/%d/img", activity.getUserSeqId());
                    JSONArray imageInfo = new JSONArray();
                    JSONObject image = new JSONObject();
                    image.put("img_num", "1");
                    image.put("img_name", "DraviTia.jpg");
                    image.put("img_main", "Y");
                    imageInfo.put(image);
                    ContentValues contentValues = new ContentValues();
                    PhotoType photoType = PhotoType.DraviTia;
                    contentValues.put("img_type", "0001070202");
                    contentValues.put("img_info", imageInfo.toString());
                    CompositeDisposable disposables = activity.disposables;
                    Context applicationContext = activity.getApplicationContext();
                    File file = new File(activity.draviTiaPhotoPath);
                    UploadRequest uploadRequest = new UploadRequest(path, applicationContext, photoType, contentValues, file);
                    // The upload runs on the io scheduler and its results are observed on the main
                    // thread; the subscription is kept in the activity's CompositeDisposable.
                    disposables.add(Observable.create(uploadRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new PoolRegistrationCallback(activity), new PoolRegistrationUploadCallback(activity, 1), Functions.EMPTY_ACTION));
                } else {
                    // A failed registration response reports its error, and no upload starts.
                    activity.showResultError(resultData);
                }
                return;
            }
            case 11: {
                Throwable throwable = (Throwable) obj;
                AtLastApplication application = (AtLastApplication) target;
                // An UndeliverableException wrapper is unwrapped one level to its cause.
                if (throwable instanceof UndeliverableException) {
                    throwable = throwable.getCause();
                }
                // The error is shown only while an activity is current and is dropped otherwise;
                // String.valueOf turns a null message into the text "null".
                if (application.currentActivity != null) {
                    AtLastActivity activity = (AtLastActivity) application.currentActivity;
                    String message = String.valueOf(throwable.getMessage());
                    // Posting to the main looper lets this handler run on any thread while
                    // showError still runs on the UI thread.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> activity.showError(message, null, null), 0L);
                }
                return;
            }
            case 16: {
                ResultData resultData = (ResultData) obj;
                ProfileActivity activity = (ProfileActivity) target;
                if (resultData.statusCode == 200) {
                    // On a 200 status the profile is saved locally; any other status shows the
                    // server error instead.
                    activity.saveProfile();
                } else {
                    activity.showResultError(resultData);
                }
                return;
            }
            case 17: {
                ResultData resultData = (ResultData) obj;
                WithdrawalActivity activity = (WithdrawalActivity) target;
                // Local state is cleared first: the AtLast preferences and then every Realm
                // object, before the task is finished and removed.
                if (resultData.statusCode == 200) {
                    // The login session is ended before any local data is cleared.
                    LoginManager.getInstance().logOut();
                    activity.getSharedPreferences("AtLast", 0).edit().clear().apply();
                    Realm.getDefaultInstance().executeTransaction(realm -> realm.deleteAll());
                    // Finishing and removing the task leaves no screen of the app on the back
                    // stack after withdrawal.
                    activity.finishAndRemoveTask();
                } else {
                    activity.showResultError(resultData);
                }
                return;
            }
        }
    }

    /**
     * As an Action, opens the WebSocket connection of the provider held in target.
     */
    @Override
    public final void run() {
        ((AbstractConnectionProvider) target).createWebSocketConnection();
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
