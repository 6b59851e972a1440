/*
 * Turns a profile response into a UserInfo and then opens a chat with that user, on either the
 * pool screen or the list screen. Both branches parse the same JSON fields and map the pairstatus
 * code to a numeric status. They then open the chat directly with the known roomKey. When roomKey
 * is null, they first request the room from the chat server and hand the reply and the UserInfo to
 * a follow-up callback. Non-200 responses show the activity's error, and parsing failures leave
 * accept as JSONException.
 */
package app.dravitia;

import api.PairStatus;
import util.ContentTypeHelper;
import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import com.dorredor.faceting.common.AtLastActivity;
import com.dorredor.faceting.draviTia.DraviTiaActivity;
import com.dorredor.faceting.myList.MyListActivity;

import api.BodyFormat;
import api.HttpMethod;
import api.ResultData;

import app.callback.MultiCallback;
import app.callbacks.DispatchCallback;
import sa.ApiRequest;
import app.listeners.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * Handles a profile response for user userSeqId. index 0 expects a DraviTiaActivity and any
 * other index a MyListActivity, and activity must match.
 */
public final class UserProfileCallback implements Consumer {

    /**
     * Chooses the branch, and with it which follow-up callback receives the room reply:
     * DispatchCallback with 5 or MultiCallback with 7.
     */
    public final int index;

    /**
     * Id of the user whose profile was fetched. It becomes the UserInfo's userSeqId and the second
     * id in the room path.
     */
    public final int userSeqId;

    public final AtLastActivity activity;

    /**
     * The known chat room key, or null when the room must first be looked up on the chat server.
     */
    public final String roomKey;

    @Override
    public final void accept(Object object) throws JSONException {
        // Both branches use these for the room lookup: a GET with the URL-encoded body format.
        BodyFormat bodyFormat = BodyFormat.UrlEncoded;
        HttpMethod httpMethod = HttpMethod.GET;
        switch (this.index) {
            case 0: {
                int seqId = this.userSeqId;
                DraviTiaActivity draviTiaActivity = (DraviTiaActivity) this.activity;
                String roomKey = this.roomKey;
                ResultData resultData = (ResultData) object;
                if (resultData.statusCode == 200) {
                    UserInfo userInfo = new UserInfo(seqId);
                    String body = resultData.resultData;
                    // In this branch a null body ends the call with no further action, while the
                    // list branch dismisses its dialog.
                    if (body != null) {
                        JSONObject profile = new JSONObject(body);
                        // Each getString or getInt throws JSONException when its key is missing,
                        // which aborts the call before any chat is opened.
                        userInfo.description = profile.getString("description");
                        userInfo.username = profile.getString("username");
                        userInfo.userId = profile.getString("userid");
                        userInfo.job = profile.getString("job");
                        userInfo.birthday = profile.getString("birthday");
                        userInfo.location = profile.getString("location");
                        userInfo.url = profile.getString("url");
                        userInfo.datingUrl = profile.getString("datingurl");
                        profile.getJSONArray("profiletag").toString();
                        userInfo.questionCount = profile.getInt("qanum");
                        // The comparison holds only for exactly Y. Lowercase y or any other text
                        // gives false.
                        userInfo.profileComplete = profile.getString("complete").compareTo("Y") == 0;
                        String pairStatusName = profile.getString("pairstatus");
                        // Find the pair status whose name matches; falls back to the first one.
                        int[] pairStatuses = ContentTypeHelper.values(3);
                        int length = pairStatuses.length;
                        int i = 0;
                        int pairStatus;
                        while (true) {
                            if (i >= length) {
                                pairStatus = 0;
                                break;
                            }
                            pairStatus = pairStatuses[i];
                            if (Objects.equals(PairStatus.values()[pairStatus - 1].code, pairStatusName)) {
                                break;
                            }
                            i++;
                        }
                        // Example: with no match the loop exits with 0, and pairStatus is stored
                        // as 1.
                        userInfo.pairStatus = pairStatus == 0 ? 1 : pairStatus;
                        if (roomKey == null) {
                            // The room path is /chat/room/<own id>/<other id> on the fixed chat
                            // server base. For example, own id 12 and profile 34 give
                            // /chat/room/12/34.
                            StringBuilder builder = new StringBuilder("https://server.example:17070");
                            String url = builder.append(String.format("/chat/room/%d/%d", draviTiaActivity.getUserSeqId(), userInfo.userSeqId)).toString();
                            CompositeDisposable disposables = draviTiaActivity.disposables;
                            ApiRequest apiRequest = new ApiRequest(draviTiaActivity, null, httpMethod, url, bodyFormat);
                            // The lookup runs on the io scheduler and returns on the main thread.
                            // It is added to the activity's disposables, so clearing them cancels
                            // it. The reply and userInfo go to DispatchCallback with 5.
                            disposables.add(Observable.create(apiRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DispatchCallback(draviTiaActivity, userInfo, 5)));
                            return;
                        }
                        // With a known key the lookup is skipped and the room opens at once.
                        draviTiaActivity.openChatRoom(userInfo, roomKey);
                        return;
                    }
                } else {
                    draviTiaActivity.showResultError(resultData);
                }
                return;
            }
            default: {
                int seqId = this.userSeqId;
                MyListActivity myListActivity = (MyListActivity) this.activity;
                String roomKey = this.roomKey;
                ResultData resultData = (ResultData) object;
                if (resultData.statusCode == 200) {
                    // A null body leaves no profile to open; only the loading dialog closes.
                    if (resultData.resultData == null) {
                        myListActivity.dismissDialogFragment();
                        return;
                    }
                    UserInfo userInfo = new UserInfo(seqId);
                    // The parsing matches the pool branch, and any missing key throws
                    // JSONException out of accept.
                    JSONObject profile = new JSONObject(resultData.resultData);
                    userInfo.description = profile.getString("description");
                    userInfo.username = profile.getString("username");
                    userInfo.userId = profile.getString("userid");
                    userInfo.job = profile.getString("job");
                    userInfo.birthday = profile.getString("birthday");
                    userInfo.location = profile.getString("location");
                    userInfo.url = profile.getString("url");
                    userInfo.datingUrl = profile.getString("datingurl");
                    profile.getJSONArray("profiletag").toString();
                    userInfo.questionCount = profile.getInt("qanum");
                    userInfo.profileComplete = profile.getString("complete").compareTo("Y") == 0;
                    String pairStatusName = profile.getString("pairstatus");
                    // Find the pair status whose name matches; falls back to the first one.
                    int[] pairStatuses = ContentTypeHelper.values(3);
                    int length = pairStatuses.length;
                    int i = 0;
                    int pairStatus;
                    while (true) {
                        if (i >= length) {
                            pairStatus = 0;
                            break;
                        }
                        pairStatus = pairStatuses[i];
                        if (Objects.equals(PairStatus.values()[pairStatus - 1].code, pairStatusName)) {
                            break;
                        }
                        i++;
                    }
                    userInfo.pairStatus = pairStatus == 0 ? 1 : pairStatus;
                    if (roomKey == null) {
                        StringBuilder builder = new StringBuilder("https://server.example:17070");
                        String url = builder.append(String.format("/chat/room/%d/%d", myListActivity.getUserSeqId(), userInfo.userSeqId)).toString();
                        // The list screen exposes its disposables through getCompositeDisposable()
                        // rather than a field.
                        CompositeDisposable disposables = myListActivity.getCompositeDisposable();
                        ApiRequest apiRequest = new ApiRequest(myListActivity, null, httpMethod, url, bodyFormat);
                        // The reply goes to MultiCallback with 7, together with the parsed
                        // userInfo.
                        disposables.add(Observable.create(apiRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MultiCallback(myListActivity, userInfo, 7)));
                        return;
                    }
                    // The list screen opens the room through openChattingRoom, its counterpart of
                    // the pool screen's openChatRoom.
                    myListActivity.openChattingRoom(userInfo, roomKey);
                    return;
                }
                // Reached only for non-200 responses, since the 200 path always returns above.
                myListActivity.showResultError(resultData);
                return;
            }
        }
    }

    /**
     * Constructor parameter order differs from the field order.
     */
    public UserProfileCallback(int userSeqId, AtLastActivity activity, String roomKey, int index) {
        // activity must be of the class the index expects, or accept fails with
        // ClassCastException.
        this.index = index;
        this.userSeqId = userSeqId;
        this.activity = activity;
        this.roomKey = roomKey;
    }
}
