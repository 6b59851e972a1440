/*
 * Handles the chat screen's action buttons, picking what a click does from the action number fixed
 * at construction. Action 0 closes the screen. Action 1 sends answer 4 in test rooms or tag 3
 * otherwise. Action 2 opens the gallery picker, whose result comes back under galleryRequestCode.
 * Any other number sends the typed text as a JSON chat frame over the STOMP client to the room's
 * formatted destination, tracks the send in the activity's disposables, and then empties the input
 * field.
 */
package app.chatting;

import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import ua.naiksoftware.stomp.StompClient;

import android.content.Intent;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import api.ContentType;
import app.callbacks.DispatchCallback;
import com.dorredor.faceting.R;
import com.dorredor.faceting.chatting.ChattingActivity;
import kotlin.text.StringsKt;

import java.util.Objects;

import org.json.JSONObject;

public final class ChattingActionClickListener implements View.OnClickListener {

    public final ChattingActivity activity;
    public final int action;

    public ChattingActionClickListener(ChattingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        try {
            switch (this.action) {
                case 0: {
                    activity.finish();
                    return;
                }
                case 1: {
                    if (activity.roomType == ContentType.Test) {
                        activity.sendTestAnswer(4);
                    } else {
                        activity.sendTagFromMessage(3);
                    }
                    return;
                }
                case 2: {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                    galleryIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(
                            galleryIntent, activity.galleryRequestCode);
                    return;
                }
                default: {
                    Editable text = ((EditText) activity.findCachedViewById(R.id.chatting_input)).getText();
                    // Null, empty and whitespace-only input is ignored, so nothing is sent and the
                    // field keeps its content.
                    if (text == null || StringsKt.isBlank(text)) {
                        return;
                    }

                    final String message = ((EditText) activity.findCachedViewById(R.id.chatting_input)).getText().toString();

                    JSONObject json = new JSONObject();
                    json.put("sender", activity.getUserSeqId());
                    json.put("type", "CHAT");
                    // With no matched user the value is null, and JSONObject.put with a null value
                    // removes the key, so the frame then has no receiver field.
                    json.put("receiver", activity.matchUser != null ? activity.matchUser.userSeqId : null);
                    json.put("content", message);
                    json.put("contentType", "0001060101");

                    CompositeDisposable disposables = activity.disposables;
                    // A missing STOMP client throws NullPointerException here, before anything is
                    // sent, and reaches the caller through rethrow.
                    StompClient stompClient = Objects.requireNonNull(activity.stompClient);

                    String sendPath = String.format(activity.sendMessagePath, activity.roomId);
                    // onErrorComplete turns a failed send into normal completion, so the
                    // DispatchCallback runs whether or not the frame went out.
                    Completable apiCall = stompClient.send(sendPath, json.toString()).onErrorComplete();
                    CallbackCompletableObserver observer = new CallbackCompletableObserver(new DispatchCallback(message, activity, 4));
                    apiCall.subscribe(observer);
                    // Adding the observer to the activity's composite lets the pending send be
                    // disposed together with the activity's other subscriptions.
                    disposables.add(observer);

                    ((EditText) activity.findCachedViewById(R.id.chatting_input)).getText().clear();
                    ((EditText) activity.findCachedViewById(R.id.chatting_input)).setText("");
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Rethrows checked exceptions, such as a JSONException from put, unchanged through onClick,
     * which cannot declare them.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
