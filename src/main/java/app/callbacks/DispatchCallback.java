/*
 * Groups several unrelated callbacks into one class. Each instance carries two context objects and
 * a kind, and each callback method casts first and second to the types it expects. The callbacks
 * are: a Facebook Graph user callback that starts social sign-in, and a Realm transaction that
 * numbers and stores a chat message or deletes a room. There are RxJava consumers that open a chat
 * room or route the splash screen after a token check, and runnables that queue an image message
 * or publish a STOMP lifecycle event. Finally there are a billing consume callback and Firebase
 * task callbacks that finish or re-route an intent.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import app.billing.BillingManager;
import app.chatting.ChatMessage;
import app.di.ModuleRegistry;
import app.listeners.UserInfo;
import app.mylist.chat.ChatRoom;
import app.signin.DraviTiaLoader;
import app.transport.Mapper;
import api.BodyFormat;
import api.HttpMethod;
import api.LoginType;
import api.ResultData;
import api.ChattingApi;
import com.android.billingclient.api.Purchase;
import com.dorredor.faceting.chatting.ChattingActivity;
import com.dorredor.faceting.draviTia.DraviTiaActivity;
import com.dorredor.faceting.intro.DeprecatedLoginActivity;
import com.dorredor.faceting.intro.SignInUpActivity;
import com.dorredor.faceting.intro.SplashActivity;
import io.realm.Realm;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import io.realm.RealmResults;
import sa.ApiRequest;
import com.android.billingclient.api.BillingResult;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.EnhancedIntentService;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import kotlin.collections.CollectionsKt;
import ua.naiksoftware.stomp.StompClient;
import ua.naiksoftware.stomp.dto.LifecycleEvent;

import java.util.HashSet;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback shared by several call sites; the kind given to the constructor
 * selects which behaviour runs.
 */
public final class DispatchCallback implements Realm.Transaction, OnCompleteListener, GraphRequest.GraphJSONObjectCallback, Consumer, Continuation, Action {
    /**
     * Only execute, accept and run branch on kind. The other callbacks cast first and second
     * without looking at it, so an instance built for another purpose fails with
     * ClassCastException there.
     */
    public final int kind;
    /**
     * The meaning of first and second changes with the method invoked; each branch's casts show
     * the types it requires.
     */
    public final Object first;
    public final Object second;

    @Override
    public final void onCompleted(JSONObject user, GraphResponse response) throws JSONException {
        AccessToken accessToken = (AccessToken) this.first;
        SignInUpActivity signInUpActivity = (SignInUpActivity) this.second;
        // A null user object ends the attempt: the progress flag is cleared and the dialog closed
        // without starting sign-in.
        if (user != null) {
            final String facebookId = user.getString("id");
            final String token = accessToken.getToken();
            // An existing profile is updated in place; a new one built with -1 is created only
            // when none exists, so the name, status and email below have somewhere to go.
            if (signInUpActivity.userProfile == null) {
                signInUpActivity.userProfile = new UserInfo(-1);
            }
            final UserInfo userProfile = signInUpActivity.userProfile;
            if (userProfile != null) {
                userProfile.username = user.getString("name");
            }
            final UserInfo userProfile2 = signInUpActivity.userProfile;
            if (userProfile2 != null) {
                userProfile2.statusMessage = "0000000102";
            }
            // Email is optional in the Graph response, and userId keeps its previous value when
            // the field is missing.
            if (user.has("email")) {
                final UserInfo userProfile3 = signInUpActivity.userProfile;
                if (userProfile3 != null) {
                    userProfile3.userId = user.getString("email");
                }
            }
            // The Graph user id, not the email, is sent as the social id, together with the access
            // token this callback was built with.
            signInUpActivity.signInWithSocialLogin(facebookId, token, LoginType.Facebook);
        } else {
            signInUpActivity.isFacebookLoginInProgress = false;
            signInUpActivity.dismissDialogFragment();
        }
    }

    /**
     * Kind 3 numbers and stores a chat message. Every other kind deletes the results and then the
     * chat room.
     */
    @Override
    public final void execute(Realm realm) {
        switch (this.kind) {
            case 3:
                final ChatMessage chatMessage = (ChatMessage) this.first;
                final ChattingActivity chattingActivity = (ChattingActivity) this.second;
                // The next id is the table maximum plus one, or 1 for an empty table; with a
                // stored maximum of 41 the new message gets 42.
                final Number maxTalkId = realm.where(ChatMessage.class).max("id");
                chatMessage.setId((maxTalkId == null) ? 1L : (1L + ((Long) maxTalkId).longValue()));
                final String roomId = chattingActivity.roomId;
                chatMessage.roomId = roomId;
                // copyToRealmOrUpdate needs an open write transaction; without one the method
                // throws the IllegalStateException at the end of this case.
                if (realm.isInTransaction()) {
                    try {
                        realm.copyToRealmOrUpdate(chatMessage);
                    }
                    catch (IllegalStateException ex) {
                        // Only an IllegalStateException whose message starts with this text is
                        // turned into a RealmPrimaryKeyConstraintException; any other one is
                        // rethrown unchanged.
                        if (ex.getMessage().startsWith("Attempting to create an object of type")) {
                            throw new RealmPrimaryKeyConstraintException(ex.getMessage());
                        }
                        throw ex;
                    }
                    return;
                }
                throw new IllegalStateException("`copyOrUpdate` can only be called inside a write transaction.");
            default:
                final RealmResults results = (RealmResults) this.first;
                final ChatRoom chatRoom = (ChatRoom) this.second;
                // Both deletions happen inside the transaction Realm runs this method in, so they
                // are committed together: first the results, then the room object.
                results.deleteAllFromRealm();
                chatRoom.deleteFromRealm();
        }
    }

    @Override
    public final void accept(Object o) throws JSONException {
        // roomId and loginType start as null. Each is assigned only inside its own branch.
        final int kind = this.kind;
        String roomId = null;
        LoginType loginType = null;
        switch (kind) {
            case 5:
                final DraviTiaActivity draviTiaActivity = (DraviTiaActivity) this.first;
                final UserInfo matchUserInfo = (UserInfo) this.second;
                final ResultData resultData = (ResultData) o;
                // A 200 answer with a body is parsed for _id, and the room opens only when _id is
                // present. A 200 answer without _id opens nothing and shows no error; a non-200
                // answer or an empty body shows the result error instead.
                if (resultData.statusCode == 200 && resultData.resultData != null) {
                    // The body is parsed twice, once for the check and once for the read; a body
                    // that is not valid JSON throws JSONException before the dialog is dismissed.
                    if (new JSONObject(resultData.resultData).has("_id")) {
                        roomId = new JSONObject(resultData.resultData).getString("_id");
                    }
                    if (roomId != null) {
                        draviTiaActivity.openChatRoom(matchUserInfo, roomId);
                    }
                }
                else {
                    draviTiaActivity.showResultError(resultData);
                }
                // Reached after success and after the error display alike, so the dialog closes in
                // both cases unless parsing threw first.
                draviTiaActivity.dismissDialogFragment();
                break;
            default:
                final SplashActivity splashActivity = (SplashActivity) this.first;
                final SharedPreferences sharedPreferences = (SharedPreferences) this.second;
                final ResultData tokenResult = (ResultData) o;
                final LoginType email = LoginType.Email;
                final int statusCode = tokenResult.statusCode;
                // The session counts as valid only when the answer is 200, a body is present and
                // it holds both the access and the refresh token.
                if (statusCode == 200 && tokenResult.resultData != null) {
                    final JSONObject json = new JSONObject(tokenResult.resultData);
                    if (json.has("access_token") && json.has("refresh_token")) {
                        // The stored login-type code is read from the AtLast preferences, and the
                        // fixed code on the next line is used when none was saved.
                        String loginTypeCode = splashActivity.getApplicationContext().getSharedPreferences("AtLast", Context.MODE_PRIVATE).getString("LoginType", (String) null);
                        if (loginTypeCode == null) {
                            loginTypeCode = "0000000101";
                        }
                        // Linear search for the enum constant whose code equals the stored one. A
                        // code that matches no constant leaves loginType null, and it then falls
                        // back to Email.
                        final LoginType[] values = LoginType.values();
                        for (int length = values.length, i = 0; i < length; ++i) {
                            final LoginType candidate = values[i];
                            if (Objects.equals(candidate.code, loginTypeCode)) {
                                loginType = candidate;
                                break;
                            }
                        }
                        if (loginType == null) {
                            loginType = email;
                        }
                        // The new tokens are saved before routing, whatever the login type,
                        // together with the code of the type that was resolved.
                        ChattingApi.Companion.saveLoginInfo(splashActivity, json, loginType.code);
                        // Email sessions go to DeprecatedLoginActivity and finish the splash.
                        // Every other type continues with the stored user sequence id.
                        if (loginType == email) {
                            splashActivity.startAndFinish(new Intent(splashActivity, DeprecatedLoginActivity.class));
                            break;
                        }
                        // 0 is both the default for a missing key and the value treated as no
                        // user; in that case the session is cleared with true instead of loading a
                        // profile.
                        final int userSeqId = splashActivity.getApplicationContext().getSharedPreferences("AtLast", Context.MODE_PRIVATE).getInt("UserSeqId", 0);
                        if (userSeqId != 0) {
                            // The user id is formatted into the path, so userSeqId 42 requests the
                            // path ending in /api/v1.0/users/42.
                            final StringBuilder urlBuilder = new StringBuilder("https://www.dating-service.example:11512");
                            final String url = urlBuilder.append(String.format("/api/v1.0/users/%d", userSeqId)).toString();
                            final CompositeDisposable compositeDisposable = splashActivity.disposables;
                            final HttpMethod method = HttpMethod.GET;
                            final BodyFormat urlEncoded = BodyFormat.UrlEncoded;
                            // The GET request runs on the appModule scheduler and its result is
                            // delivered on the main thread to DraviTiaLoader. Adding the
                            // subscription to the splash's CompositeDisposable means disposing
                            // that composite cancels the request.
                            compositeDisposable.add(Observable.create(new ApiRequest(splashActivity, null, method, url, urlEncoded)).subscribeOn(ModuleRegistry.appModule).observeOn(AndroidSchedulers.mainThread()).subscribe(new DraviTiaLoader(userSeqId, splashActivity)));
                            break;
                        }
                        splashActivity.clearSessionAndGoToLogin(true);
                        break;
                    }
                    else {
                        // A 200 answer that lacks either token clears the session with false,
                        // unlike the other failure paths, which pass true.
                        splashActivity.clearSessionAndGoToLogin(false);
                        break;
                    }
                }
                else if (statusCode == 401 && !splashActivity.isLoggingIn) {
                    final SharedPreferences.Editor edit = splashActivity.getSharedPreferences("AtLast", Context.MODE_PRIVATE).edit();
                    edit.remove("AccessToken");
                    edit.apply();
                    splashActivity.refreshSession(sharedPreferences);
                    splashActivity.isLoggingIn = true;
                    break;
                }
                else {
                    // A refused retry or any other answer ends the session rather than leaving
                    // the splash waiting.
                    splashActivity.clearSessionAndGoToLogin(true);
                    break;
                }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 4:
                final String message = (String) this.first;
                final ChattingActivity chattingActivity = (ChattingActivity) this.second;
                // Kind 4 builds an outgoing message: the passed string becomes imageUrl, and the
                // match user's sequence id and name go into count and thumbnailUrl. Both of those
                // stay null when no match user is set.
                final ChatMessage chatMessage = new ChatMessage();
                final UserInfo matchUser = chattingActivity.matchUser;
                chatMessage.imageUrl = message;
                chatMessage.count = ((matchUser != null) ? matchUser.userSeqId : null);
                chatMessage.thumbnailUrl = ((matchUser != null) ? matchUser.username : null);
                chatMessage.setKindFromValue(2);
                chatMessage.setContentTypeFromValue(1);
                chatMessage.read = false;
                // The comparison uses the last message in the list, which is null when the list is
                // empty. When isDifferentDay reports true, the new message's date is normalised
                // before it is saved.
                if (chattingActivity.isDifferentDay((ChatMessage) CollectionsKt.lastOrNull(chattingActivity.messages), chatMessage)) {
                    chattingActivity.normalizeMessageDate(chatMessage);
                }
                chattingActivity.saveMessage(chatMessage);
                break;
            default:
                // The default kind logs and then pushes the stored lifecycle event into the
                // client's lifecycle subject, so every subscriber of that subject receives it.
                final StompClient chatApiService = (StompClient) this.first;
                final LifecycleEvent connectionEvent = (LifecycleEvent) this.second;
                Log.d("StompClient", "Publish open");
                chatApiService.lifecyclePublishSubject.onNext(connectionEvent);
        }
    }

    /**
     * kind comes last, after the two context objects; their types must match the callback this
     * instance is used for.
     */
    public DispatchCallback(final Object first, final Object second, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Registered by TaskRunnable as the consume callback. The purchase listener is told first, and
     * then the token is removed from pendingTokens; a null set skips the removal.
     */
    public final void onPurchaseConsumed(final BillingResult billingResult, final String purchaseToken) {
        final BillingManager billingManager = (BillingManager) this.first;
        final Purchase purchase = (Purchase) this.second;
        billingManager.purchaseListener.onConsumed(purchase);
        final HashSet pendingTokens = billingManager.pendingTokens;
        if (pendingTokens != null) {
            pendingTokens.remove(purchase.getPurchaseToken());
        }
    }

    /**
     * An OnCompleteListener fires on success and on failure alike, so the intent is finished
     * either way.
     */
    @Override
    public final void onComplete(final Task task) {
        ((EnhancedIntentService) this.first).finishIntent((Intent) this.second);
    }

    @Override
    public final Object then(final Task task) {
        final Context context = (Context) this.first;
        final Intent intent = (Intent) this.second;
        // The check only reads the result on Android O or later, because the && stops early
        // otherwise. On a failed task getResult throws, so this continuation fails too.
        if (PlatformVersion.isAtLeastO() && ((Integer) task.getResult()).intValue() == 402) {
            // When the result is 402, the intent is sent again by binding to the messaging
            // service, and the follow-up mapping runs inline on the completing thread.
            return FcmBroadcastProcessor.bindToMessagingService(context, intent).continueWith(DirectExecutor.INLINE_ALT, Mapper.READ_JSON_B);
        }
        // In every other case the original task is passed on unchanged.
        return task;
    }
}
