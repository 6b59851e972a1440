/*
 * Reacts to finished asynchronous work for several screens. kind chooses which screen's handling
 * accept runs, while target and payload carry that screen and its context object. As an RxJava
 * Consumer it receives ResultData from API calls. A like result shows the matching panel on the
 * like page, and a chat-room result runs a Realm transaction over that room's messages and reloads
 * the room list. A sign-up result saves the login and sends search preferences, an upload result
 * reports progress, and a result carrying an _id opens the chat screen. As a Play services
 * OnFailureListener it completes a TaskCompletionSource, and as a datatransport critical section
 * it records sent events on an Uploader's event store.
 */
package app.callback;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import io.reactivex.rxjava3.functions.Consumer;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorredor.faceting.R;
import com.dorredor.faceting.chatting.ChattingActivity;
import com.dorredor.faceting.intro.SignInUpActivity;
import com.dorredor.faceting.myList.MyListActivity;
import com.dorredor.faceting.user.ProfileActivity;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import api.BodyFormat;
import api.ChattingApi;
import api.ContentType;
import api.HttpMethod;
import api.ResultData;

import app.callbacks.DispatchCallback;
import sa.ApiRequest;
import app.chatting.ChatMessage;
import app.melvavex.DialogClickListener;
import app.di.ModuleRegistry;
import app.listeners.UserInfo;
import app.mylist.chat.ChatRoom;

import billing.DispatchClickListener;
import com.google.android.gms.tasks.OnFailureListener;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import mylist.MyListLikeFragment;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Handles API results for the chat, sign-in, like list and profile screens, and task and uploader callbacks. */
public final class ResponseHandler implements SynchronizationGuard.CriticalSection, OnFailureListener, Consumer {
    /**
     * kind selects the branch in accept; target and payload must be the types that branch casts
     * to, or a ClassCastException is thrown before any work. onFailure and execute ignore kind and
     * always cast target and payload the same way.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public ResponseHandler(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * @param value the result passed to the consumer
     */
    @Override
    public final void accept(Object value) throws JSONException {
        switch (this.kind) {
            case 5: {
                MyListActivity myListActivity = (MyListActivity) this.target;
                JSONObject likeUser = (JSONObject) this.payload;
                ResultData result = (ResultData) value;

                // Only a 200 shows the panel. Any other status skips straight to dismissing the
                // dialog at the end of this branch.
                if (result.statusCode == 200) {
                    // The like page is expected at index 2 of the adapter's fragments. Anything
                    // else there leaves myListLikeFragment null, and the panel is not shown.
                    Object page = myListActivity.getMenuListAdapter().fragments.get(2);
                    MyListLikeFragment myListLikeFragment;
                    if (page instanceof MyListLikeFragment) {
                        myListLikeFragment = (MyListLikeFragment) page;
                    } else {
                        myListLikeFragment = null;
                    }
                    if (myListLikeFragment != null) {
                        // The user's own picture comes from the saved ProfileImageURL preference.
                        // A missing preference yields null, which is handed to Glide unchanged.
                        String profileImageUrl = myListLikeFragment.requireActivity().getSharedPreferences("AtLast", 0)
                                .getString("ProfileImageURL", null);
                        Glide.with(myListLikeFragment).load(profileImageUrl).centerCrop().apply(RequestOptions.circleCropTransform())
                                .into((ImageView) myListLikeFragment.findCachedViewById(R.id.my_list_like_matching_img_me));
                        // url and username are read from the like payload. getString throws
                        // JSONException if either key is absent, and that exception leaves accept
                        // before the dialog is dismissed.
                        Glide.with(myListLikeFragment).load(likeUser.getString("url")).centerCrop()
                                .apply(RequestOptions.circleCropTransform())
                                .into((ImageView) myListLikeFragment.findCachedViewById(R.id.my_list_like_matching_img_you));
                        TextView description = (TextView) myListLikeFragment.findCachedViewById(R.id.my_list_like_matching_desc);
                        String message = myListLikeFragment.getString(R.string.my_list_like_matched_message, likeUser.getString("username"));
                        description.setText(message);
                        Button chatStartButton = (Button) myListLikeFragment.findCachedViewById(R.id.my_list_like_matching_chat_start);
                        // The chat-start button gets a dispatch listener of kind 1 that holds the
                        // liked user and the fragment. The later button gets a dialog listener of
                        // kind 10.
                        chatStartButton.setOnClickListener(new DispatchClickListener(likeUser, myListLikeFragment, 1));

                        Button laterButton = (Button) myListLikeFragment.findCachedViewById(R.id.my_list_like_matching_later);
                        laterButton.setOnClickListener(new DialogClickListener(myListLikeFragment, 10));

                        ((SwipeRefreshLayout) myListLikeFragment.findCachedViewById(R.id.my_list_like_swipe_layout)).setVisibility(View.GONE);

                        ((TextView) myListLikeFragment.findCachedViewById(R.id.my_list_like_empty)).setVisibility(View.GONE);

                        ((LinearLayout) myListLikeFragment.findCachedViewById(R.id.my_list_like_matching)).setVisibility(View.VISIBLE);
                    }
                }
                myListActivity.dismissDialogFragment();
                break;
            }
            case 4: {
                MyListActivity myListActivity = (MyListActivity) this.target;
                ChatRoom chatRoom = (ChatRoom) this.payload;
                ResultData result = (ResultData) value;

                if (result.statusCode == 200) {
                    // Selects every ChatMessage whose roomId equals this room's id. The results
                    // and the room go to DispatchCallback kind 8, and executeTransaction runs it
                    // inside one Realm write transaction.
                    RealmQuery realmQuery = myListActivity.getRealm().where(ChatMessage.class);
                    realmQuery.equalTo("roomId", chatRoom.getRoomId());
                    RealmResults realmResults = realmQuery.findAll();
                    DispatchCallback dispatchCallback = new DispatchCallback(realmResults, chatRoom, 8);
                    myListActivity.getRealm().executeTransaction(dispatchCallback);
                    // The room list is reloaded with the activity's current order only after the
                    // transaction. A non-200 result changes nothing.
                    myListActivity.loadRoomList(myListActivity.getRoomOrder());
                }
                break;
            }
            case 3: {
                SignInUpActivity signInUpActivity = (SignInUpActivity) this.target;
                JSONObject configure = (JSONObject) this.payload;
                ResultData result = (ResultData) value;

                // On a 200 the login is saved if a body exists, and then the search preferences
                // are sent. On any other status the error is shown and no request is made.
                if (result.statusCode == 200) {
                    String body = result.resultData;
                    if (body != null) {
                        // The body must be a JSON object, or the JSONObject constructor throws
                        // JSONException.
                        JSONObject loginJson = new JSONObject(body);
                        UserInfo userProfile = signInUpActivity.userProfile;
                        String loginType;
                        // The login type is the channel type the sign-up was sent with; the fixed
                        // value is the fallback when there is no profile or it has none.
                        if (userProfile == null || (loginType = userProfile.channelType) == null) {
                            loginType = "0000000102";
                        }
                        ChattingApi.Companion.saveLoginInfo(signInUpActivity, loginJson, loginType);
                    }
                    // Preference keys are renamed from the configure payload to the form fields
                    // this request sends; for example, minAge 20 becomes minage=20. A missing key
                    // throws JSONException before any request goes out.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("minage", configure.getInt("minAge"));
                    contentValues.put("maxage", configure.getInt("maxAge"));
                    contentValues.put("gender", configure.getString("gender"));
                    contentValues.put("distance", configure.getString("distanceType"));
                    contentValues.put("matchrate", configure.getString("matchingType"));
                    StringBuilder stringBuilder = new StringBuilder().append("https://api.service.example:11512");
                    String path = String.format("/api/v1.0/users/%d/search_preference",
                            signInUpActivity.getUserSeqId());
                    String url = stringBuilder.append(path).toString();
                    CompositeDisposable disposables = signInUpActivity.disposables;
                    HttpMethod method = HttpMethod.PUT;
                    BodyFormat bodyFormat = BodyFormat.UrlEncoded;
                    ApiRequest apiRequest = new ApiRequest(signInUpActivity, contentValues, method, url, bodyFormat);
                    // The request runs on the appModule scheduler, and its result is handled on
                    // the main thread by ResultCallback kind 7. The subscription is added to the
                    // activity's CompositeDisposable.
                    disposables.add(Observable.create(apiRequest).subscribeOn(ModuleRegistry.appModule)
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultCallback(signInUpActivity, 7)));
                } else {
                    signInUpActivity.showResultError(result);
                }
                // The in-progress flag is cleared on both outcomes, even while the preference
                // request may still be pending. ResultCallback kind 7 clears it again when that
                // request finishes.
                signInUpActivity.isFacebookLoginInProgress = false;
                break;
            }
            case 2: {
                ChattingActivity chattingActivity = (ChattingActivity) this.target;
                File file = (File) this.payload;
                ResultData result = (ResultData) value;

                // Called repeatedly during the upload. progress must be set, or unboxing it
                // throws.
                int progressValue = result.progress;
                ((ProgressBar) chattingActivity.findCachedView(R.id.chatting_progress)).setProgress(progressValue);
                // The upload counts as finished once progress passes 100 or any status arrives.
                // For example, progress 40 with status 0 only moves the bar, and progress 100 with
                // status 0 still counts as in flight.
                if (progressValue > 100 || result.statusCode != 0) {
                    ((RelativeLayout) chattingActivity.findCachedView(R.id.chatting_input_tools)).setVisibility(View.VISIBLE);
                    ((ProgressBar) chattingActivity.findCachedView(R.id.chatting_progress)).setVisibility(View.GONE);
                    // Only a 200 saves a message record. Its user name is the match user's
                    // sequence id as text, or null when there is no match user.
                    if (result.statusCode == 200) {
                        ChatMessage chatMessage = new ChatMessage();
                        UserInfo userInfo = chattingActivity.matchUser;
                        chatMessage.userName = userInfo != null ? String.valueOf(userInfo.userSeqId) : null;
                        chatMessage.setKindFromValue(2);
                        chatMessage.setContentTypeFromValue(3);
                        chatMessage.read = false;
                        chattingActivity.saveMessage(chatMessage);
                    } else {
                        chattingActivity.showResultError(result);
                    }
                    // The local file is deleted once the upload has ended, whether it succeeded or
                    // failed. Calls that only report progress keep the file.
                    file.delete();
                }
                break;
            }
            default: {
                ProfileActivity profileActivity = (ProfileActivity) this.target;
                UserInfo userInfo = (UserInfo) this.payload;
                ResultData result = (ResultData) value;

                // Both a 200 and a body are required. A 200 with a null body is treated as an
                // error and shown.
                if (result.statusCode == 200 && result.resultData != null) {
                    String roomId = null;
                    // A body without _id leaves roomId null, so no chat screen opens, but the
                    // dialog is still dismissed below.
                    if (new JSONObject(result.resultData).has("_id")) {
                        roomId = new JSONObject(result.resultData).getString("_id");
                    }
                    if (roomId != null) {
                        Intent intent = new Intent(profileActivity, ChattingActivity.class);
                        intent.putExtra("roomType", ContentType.Chatting);
                        intent.putExtra("roomId", roomId);
                        intent.putExtra("matchUserInfo", userInfo);
                        profileActivity.startActivity(intent);
                    }
                } else {
                    profileActivity.showResultError(result);
                }
                profileActivity.dismissDialogFragment();
                break;
            }
        }
    }

    /**
     * A non-null exception fails the task source, and a null one completes it with payload
     * instead. The try variants leave an already completed source unchanged rather than throwing.
     */
    @Override
    public final void onFailure(Exception ex) {
        TaskCompletionSource completionSource = (TaskCompletionSource) this.target;
        Object taskResult = this.payload;
        if (ex != null) {
            completionSource.trySetException(ex);
        } else {
            completionSource.trySetResult(taskResult);
        }
    }

    /**
     * Runs as a SynchronizationGuard critical section. target must be an Uploader, and payload the
     * iterable of events to mark.
     */
    @Override
    public final Object execute() {
        Uploader uploader = (Uploader) this.target;
        Iterable iterable = (Iterable) this.payload;
        // The payload's events are recorded as sent; the method always returns null.
        uploader.eventStore.recordSuccess(iterable);
        return null;
    }
}
