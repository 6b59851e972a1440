/*
 * Turns text messages posted to the main looper into actions on the chat screen. The bundle's
 * "message" string END finishes the activity with RESULT_OK, SERA opens the menu, START asks the
 * next question, and any other text becomes a new chat message appended to the list. The activity
 * is held weakly, so pending messages do not keep a closed screen alive, and messages arriving
 * after it is collected are dropped.
 */
package app.chatting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorredor.faceting.chatting.ChattingActivity;

import java.lang.ref.WeakReference;

public final class ChattingHandler extends Handler {

    public WeakReference<ChattingActivity> activityRef;

    public ChattingHandler(ChattingActivity activity) {
        // Bound to the main looper so handleMessage runs on the UI thread, whatever thread sends
        // the message.
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (activityRef != null) {
            ChattingActivity activity = this.activityRef.get();
            if (activity != null) {
                Bundle messageBundle = msg.getData();
                if (messageBundle != null) {
                    String message = messageBundle.getString("message");
                    if (message != null) {
                        switch (message) {
                            case "END":
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                                return;
                            case "SERA":
                                activity.openMenu();
                                return;
                            case "START":
                                activity.handleQuestion(null);
                                return;
                        }

                        // Any other text is appended as a new message with content type 1 and
                        // kind 1. The text is stored in imageUrl.
                        final ChatMessage newChatMessage = new ChatMessage();
                        // nextBits(1) yields 0 or 1, so the id given here is always "0" or "1".
                        newChatMessage.updateMessageId(String.valueOf(kotlin.random.Random.Default.nextBits(1)));
                        newChatMessage.imageUrl = message;
                        newChatMessage.setContentTypeFromValue(1);
                        newChatMessage.setKindFromValue(1);

                        activity.appendMessage(newChatMessage);
                    }
                }
            }
        }
    }
}
