/*
 * Packs unrelated callbacks into one object that a caller builds with a target, an argument and a
 * kind, then hands to whichever framework hook it implements: a transport critical section, a Task
 * continuation, a billing SKU listener, a Realm transaction, or an Rx consumer or predicate. Each
 * hook casts target and argument to the types it needs and reads no other state, so its behaviour
 * comes only from those three final fields. accept turns server responses into screen changes for
 * DraviTiaActivity, sign-in, splash and my-list screens, and otherwise reacts to STOMP socket
 * lifecycle events, for example by sending CONNECT. The other hooks check for pending events,
 * clear a token request, refill billing SKU lists, filter STOMP frames by destination or set a
 * message's date.
 */
package app.callback;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import io.realm.Realm;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Predicate;

import kotlin.Unit;

import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;

import android.content.Intent;
import android.util.Log;

import com.dorredor.faceting.R;
import com.dorredor.faceting.billing.BillingActivity;
import com.dorredor.faceting.draviTia.DraviTiaActivity;
import com.dorredor.faceting.intro.SignInUpActivity;
import com.dorredor.faceting.intro.SplashActivity;
import com.dorredor.faceting.myList.MyListActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import api.ChattingApi;
import api.LoginType;
import api.MatchReaction;
import api.PoolEventType;
import api.ResultData;
import app.chatting.ChatMessage;
import com.google.android.datatransport.runtime.TransportContext;
import app.listeners.UserInfo;
import dialog.DialogClickListener;
import api.PairStatus;
import util.ContentTypeHelper;
import app.callbacks.DispatchCallback;
import ua.naiksoftware.stomp.StompClient;
import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;
import com.google.firebase.messaging.RequestDeduplicator;

/**
 * Only accept switches on kind. The other methods cast target and argument directly, so each
 * constructor call must pass the types its method expects.
 */
public final class MultiCallback implements
        SynchronizationGuard.CriticalSection, Continuation, SkuDetailsResponseListener, Realm.Transaction, Consumer, Predicate {

    /**
     * Read only by accept: 4 to 7 pick a screen-response branch, and any other value takes the
     * STOMP lifecycle branch.
     */
    public final int kind;
    /**
     * The roles of target and argument change by kind, for example kind 4 carries the activity in
     * argument while kind 5 carries it in target, so each construction must match the branch it
     * will reach.
     */
    public final Object target;
    public final Object argument;

    public MultiCallback(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object execute() {
        Uploader owner = (Uploader) this.target;
        TransportContext context = (TransportContext) this.argument;
        // Runs inside the guard's critical section, and the event store's boolean answer for this
        // context is returned boxed as the section's result.
        return owner.eventStore.hasPendingEventsFor(context);
    }

    @Override
    public final boolean test(Object value) {
        String path = (String) this.argument;
        StompMessage frame = (StompMessage) value;
        String destination = frame.findHeader("destination");
        // Frames without a destination header are rejected before the comparison, so path.equals
        // never receives null.
        if (destination == null) {
            return false;
        }
        else {
            return path.equals(destination);
        }
    }

    @Override
    public final Object then(Task task) {
        RequestDeduplicator deduplicator = (RequestDeduplicator) this.target;
        String senderId = (String) this.argument;
        // Removal holds the monitor of the deduplicator itself. The incoming task is returned
        // unchanged.
        synchronized (deduplicator) {
            deduplicator.getTokenRequests.remove(senderId);
            return task;
        }
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List list) {
        PoolEventType productCode = (PoolEventType) this.target;
        BillingActivity activity = (BillingActivity) this.argument;

        // Any response code other than 0, the Play Billing OK code, leaves all three SKU lists as
        // they were.
        if (billingResult.getResponseCode() != 0) {
            return;
        }
        // The product's ordinal picks which list is replaced: 0 the nice list, 1 the match list, 2
        // the draviTia list; higher ordinals change nothing.
        switch (productCode.ordinal()) {
            case 0:
                activity.niceSkuDetails.clear();
                // A null list has already cleared the old entries, so the nice list ends up empty
                // rather than stale.
                if (list == null) {
                    return;
                }
                activity.niceSkuDetails.addAll(list);
                break;
            case 1:
                activity.matchSkuDetails.clear();
                if (list == null) {
                    return;
                }
                activity.matchSkuDetails.addAll(list);
                break;
            case 2:
                // Unlike the first two cases, a null list does not return early here, so the
                // adapter's pool prices are refreshed even from an emptied list.
                activity.draviTiaSkuDetails.clear();
                if (list != null) {
                    activity.draviTiaSkuDetails.addAll(list);
                }
                activity.menuListAdapter.updatePoolPrices(activity.draviTiaSkuDetails);
                break;
            default:
                break;
        }
    }

    @Override
    public final void execute(Realm realm) {
        ChatMessage nextMsg = (ChatMessage) this.target;
        Date zeroDate = (Date) this.argument;

        // Realm allows writes only inside a transaction, which is why the date is set from this
        // Transaction body rather than directly.
        nextMsg.setCreatedDate(zeroDate);
    }

    @Override
    public final void accept(Object obj) throws JSONException {
        switch (this.kind) {
            case 4: {
                MatchReaction choice = (MatchReaction) this.target;
                DraviTiaActivity activity = (DraviTiaActivity) this.argument;
                ResultData result = (ResultData) obj;

                if (result.statusCode == 200) {
                    if (choice == MatchReaction.Nice) {
                        String responseBody = result.resultData;
                        JSONObject response = new JSONObject(responseBody);
                        // IsFirstNice in the AtLast preferences defaults to true and is set to
                        // false right after the alert, so the first-Nice alert is shown once per
                        // preference store.
                        if (activity.getSharedPreferences("AtLast", 0).getBoolean("IsFirstNice", true)) {
                            final String name = response.has("name") ? response.getString("name") : activity.getString(R.string.unknown);
                            String title = activity.getString(R.string.first_nice_alert_title, name);
                            String message = activity.getString(R.string.first_nice_alert_msg);
                            activity.showAlertDialog(title, message, null, null, null);
                            activity.getSharedPreferences("AtLast", 0).edit().putBoolean("IsFirstNice", false).apply();
                        }
                        // Look up the status named in the response; 0 means none matched.
                        int status = 0;
                        // Each candidate is used as a 1-based index into PairStatus.values(), and
                        // the first whose code equals the response's status wins; a body without a
                        // status key throws JSONException out of accept.
                        for (int candidate : ContentTypeHelper.values(3)) {
                            if (Objects.equals(PairStatus.values()[candidate - 1].code, response.getString("status"))) {
                                status = candidate;
                                break;
                            }
                        }
                        // An unmatched status falls back to 1, so only candidate 3 opens the
                        // matched dialog: a status equal to PairStatus.values()[2].code gives 3
                        // and shows it.
                        if ((status == 0 ? 1 : status) == 3) {
                            final String name = response.has("name") ? response.getString("name") : activity.getString(R.string.unknown);
                            final String title = activity.getString(R.string.like_matched_title);
                            final String message = activity.getString(R.string.like_matched_msg, name);
                            activity.showAlertDialog(title, message, activity.getString(R.string.like_chatting_later), activity.getString(R.string.like_chatting_start), new DialogClickListener(activity, 0));
                        }
                        return;
                    }
                    else {
                        return;
                    }
                }
                else {
                    // Any non-200 result shows the error whichever reaction was sent, while a 200
                    // for a reaction other than Nice does nothing.
                    activity.showResultError(result);
                }
                break;
            }
            case 5: {
                SignInUpActivity activity = (SignInUpActivity) this.target;
                LoginType loginType = (LoginType) this.argument;
                ResultData result = (ResultData) obj;

                if (result.statusCode == 200) {
                    String body = result.resultData;
                    // A 200 with a null body skips saving the login info but still opens
                    // DraviTiaActivity and finishes this screen.
                    if (body != null) {
                        JSONObject loginJson = new JSONObject(body);
                        ChattingApi.Companion.saveLoginInfo(activity, loginJson, loginType.code);
                    }
                    activity.startActivity(new Intent(activity, DraviTiaActivity.class));
                    activity.finish();
                }
                else {
                    final String body = result.resultData;
                    if (body != null) {
                        final JSONObject jsonObject = new JSONObject(body);
                        Object resultCode;
                        // Without "resultcode", the generic error is shown and resultCode becomes
                        // Unit.INSTANCE, which still goes through the "-125" comparison.
                        if (jsonObject.has("resultcode")) {
                            resultCode = jsonObject.getString("resultcode");
                        }
                        else {
                            activity.showResultError(result);
                            resultCode = Unit.INSTANCE;
                        }
                        // Only the exact string "-125" shows the invalid id and password message;
                        // Unit.INSTANCE never equals it, so the missing-key path shows only the
                        // generic error.
                        if (resultCode != null && Objects.equals(resultCode, "-125")) {
                            String errorMessage = activity.getString(R.string.error_invalid_id_pw);
                            activity.showError(errorMessage, null, null);
                        }
                    }
                }
                // Reached after success and after failure, so the in-progress flag is cleared and
                // the dialog dismissed either way, unless parsing the body threw first.
                activity.isFacebookLoginInProgress = false;
                activity.dismissDialogFragment();
                break;
            }
            case 6: {
                SplashActivity splashActivity = (SplashActivity) this.target;
                final UserInfo myInfo = (UserInfo) this.argument;
                ResultData result = (ResultData) obj;

                // A failure still opens the dating pool with the user info, only without the
                // "draviTia" extra.
                if (result.statusCode != 200 || result.resultData == null) {
                    Intent intent = new Intent(splashActivity, DraviTiaActivity.class);
                    intent.putExtra("userInfo", myInfo);
                    splashActivity.startAndFinish(intent);
                    return;
                }
                final Intent draviTiaIntent = new Intent(splashActivity, DraviTiaActivity.class);
                // The "dravitia" array is passed on as JSON text. A body without that key
                // throws.
                draviTiaIntent.putExtra("draviTia", new JSONObject(result.resultData).getJSONArray("dravitia").toString());
                draviTiaIntent.putExtra("userInfo", myInfo);
                splashActivity.startAndFinish(draviTiaIntent);
                break;
            }
            case 7: {
                MyListActivity activity = (MyListActivity) this.target;
                final UserInfo matchUserInfo = (UserInfo) this.argument;
                ResultData result = (ResultData) obj;

                if (result.statusCode == 200 && result.resultData != null) {
                    // The body is parsed twice; a 200 whose body has no "_id" opens no chat room
                    // and only dismisses the dialog.
                    final String matchId = new JSONObject(result.resultData).has("_id") ? new JSONObject(result.resultData).getString("_id") : null;
                    if (matchId != null) {
                        activity.openChattingRoom(matchUserInfo, matchId);
                    }
                }
                else {
                    activity.showResultError(result);
                }
                // Dismissed on every path through this case that does not throw.
                activity.dismissDialogFragment();
                break;
            }
            default: {
                // Any kind outside 4 to 7 ends up here, with target a StompClient and argument a
                // list of extra CONNECT headers that may be null.
                final StompClient client = (StompClient) this.target;
                final List list = (List) this.argument;
                final LifecycleEvent frame = (LifecycleEvent) obj;
                // Ordinals above 2 fall through to the inner default and do nothing.
                switch (frame.getType().ordinal()) {
                    case 0: {
                        // Socket opened: send the CONNECT frame.
                        final ArrayList<StompHeader> headers = new ArrayList<>();
                        headers.add(new StompHeader("accept-version", "1.1,1.2"));
                        // The header reads "clientHeartbeatNew,serverHeartbeatNew": with 10000 and 5000 it becomes
                        // "10000,5000".
                        headers.add(new StompHeader("heart-beat", client.heartBeatTask.clientHeartbeatNew + "," + client.heartBeatTask.serverHeartbeatNew));
                        if (list != null) {
                            // Extra headers are appended in list order after accept-version and
                            // heart-beat.
                            headers.addAll(list);
                        }
                        // The CONNECT frame is compiled to text and sent; the completion is handed
                        // to a DispatchCallback built from the client, this lifecycle event and
                        // kind 9.
                        client.connectionProvider.send(new StompMessage("CONNECT", headers, null).compile()).subscribe(new CallbackCompletableObserver(new DispatchCallback(client, frame, 9)));
                        break;
                    }
                    case 1: {
                        Log.d("StompClient", "Socket closed");
                        client.disconnect();
                        break;
                    }
                    case 2: {
                        Log.d("StompClient", "Socket closed with error");
                        // An error frame goes to the lifecycle stream. Unlike a plain close, disconnect() is not
                        // called here.
                        client.lifecyclePublishSubject.onNext(frame);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
        }
    }
}
