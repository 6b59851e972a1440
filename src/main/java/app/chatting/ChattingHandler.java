package app.chatting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorredor.faceting.chatting.ChattingActivity;

import java.lang.ref.WeakReference;

/**
 * Runs on the main looper and turns the bundle's "message" string into screen actions. It holds
 * the activity weakly, so queued messages do not keep a closed screen alive and are dropped once
 * it is collected.
 */
public final class ChattingHandler extends Handler {

    public WeakReference<ChattingActivity> activity;

    public ChattingHandler(ChattingActivity activity) {
        super(Looper.getMainLooper());
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (activity != null) {
            ChattingActivity activity = this.activity.get();
            if (activity != null) {
                Bundle messageBundle = msg.getData();
                if (messageBundle != null) {
                    String message = messageBundle.getString("message");
                    if (message != null) {
                        // A string switch compiled to hashCode plus equals: 68795, 2541569 and
                        // 79219778 are the hashes of "END", "SERA" and "START". Changing a keyword
                        // means changing both.
                        switch (message.hashCode()) {
                            case 68795:
                                if (message.equals("END")) {
                                    // END reports RESULT_OK to the caller before closing.
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                    return;
                                }
                                break;
                            case 2541569:
                                if (message.equals("SERA")) {
                                    activity.openMenu();
                                    return;
                                }
                                break;
                            case 79219778:
                                if (message.equals("START")) {
                                    activity.handleQuestion(null);
                                    return;
                                }
                                break;
                        }

                        // Any other text, including a hash match that fails equals, is appended as
                        // a new message with content type 1 and kind 1. The text is stored in
                        // imageUrl.
                        final ChatMessage newChatMessage = new ChatMessage();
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
