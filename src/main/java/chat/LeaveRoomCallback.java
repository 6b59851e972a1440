/*
 * Builds the delete URL from the user's id, the partner's id and the room id. The request runs on
 * an io thread, and ChatResponseHandler kind 0 gets the reply on the main thread.
 */
package chat;

import android.content.DialogInterface;

import api.BodyFormat;
import api.HttpMethod;
import app.chatting.ChatResponseHandler;

import com.dorredor.faceting.chatting.ChattingActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import sa.ApiRequest;

/** The leave dialog's confirm: the room is deleted on the server, then here. */
public final class LeaveRoomCallback implements DialogInterface.OnClickListener {
    public final ChattingActivity activity;
    public final int kind;

    public LeaveRoomCallback(ChattingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Integer partner = activity.matchUser == null ? null : activity.matchUser.userSeqId;
        // Example: user 12, partner 34 and room r give the path /chat/room/12/34/r; with no match
        // user, the partner segment formats as null.
        String url = "https://www.server.example:17070" + String.format("/chat/room/%d/%d", activity.getUserSeqId(), partner)
                + "/" + activity.roomId;
        // Added to disposables, so it is disposed along with the activity's other subscriptions.
        activity.disposables.add(Observable.create(new ApiRequest(activity, null, HttpMethod.DELETE, url, BodyFormat.UrlEncoded))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ChatResponseHandler(activity, 0)));
    }
}
