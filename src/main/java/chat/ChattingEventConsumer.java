/*
 * Chooses by kind what accept expects: kind 1 casts to ResultData and every other kind to
 * LifecycleEvent. A subscriber must therefore pair the kind with the stream it subscribes to.
 */
package chat;

import android.util.Log;

import api.ResultData;
import app.chatting.ChatResponseHandler;

import com.dorredor.faceting.chatting.ChattingActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import org.json.JSONObject;

import ua.naiksoftware.stomp.StompClient;
import ua.naiksoftware.stomp.dto.LifecycleEvent;

/**
 * 0: the chat connection's life. Once the socket is open the room's topic is followed, the user
 * joins and the history is asked for; a dead server closes the connection.
 * 1: the reply to a test answer, after which the next question is asked for (or, after the last,
 * the result).
 */
public final class ChattingEventConsumer implements Consumer<Object> {
    public final ChattingActivity activity;
    public final int kind;

    public ChattingEventConsumer(ChattingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(Object object) throws Exception {
        if (kind == 1) {
            ResultData result = (ResultData) object;
            if (result.statusCode == 200) {
                // The answer to the last question completes the test.
                if (activity.getQuestionCount() == 180) {
                    activity.setTestCompleted(true);
                }
                // The next step is asked for on every 200, whether or not the test has just
                // completed.
                activity.sendTestAnswer(0);
            } else {
                activity.showResultError(result);
            }
            return;
        }
        LifecycleEvent event = (LifecycleEvent) object;
        StompClient client = activity.stompClient;
        // Logged before the null check, so events that arrive without a client still show in the
        // log.
        Log.d("StompClient", "Lifecycle " + event.getType());
        if (client == null) {
            return;
        }
        switch (event.getType()) {
            case OPENED: {
                String roomId = activity.roomId;
                // The topic path is a format string filled with the room id; its subscription goes
                // into disposables, so it ends with the others.
                activity.disposables.add(client.topic(String.format(activity.getTopicPath(), roomId))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ChatResponseHandler(activity, 1)));
                JSONObject join = new JSONObject().put("sender", activity.getUserSeqId()).put("type", "JOIN");
                // andThen sends the history request only after the join send completes.
                // onErrorComplete ends the chain quietly, so a failed join also skips the history
                // request.
                activity.disposables.add(client.send(String.format(activity.getAddUserPath(), roomId), join.toString())
                        .andThen(client.send(String.format(activity.getGetMessagePath(), roomId), join.toString()))
                        .onErrorComplete().subscribe());
                break;
            }
            case FAILED_SERVER_HEARTBEAT:
                client.disconnect();
                break;
            // Other lifecycle events, such as closed or error, are only logged.
            default:
                break;
        }
    }
}
