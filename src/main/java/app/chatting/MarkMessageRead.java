/*
 * A Realm transaction that, when executed, writes onto one chat message the server's id, the
 * parsed send time and the sent flag.
 */
package app.chatting;

import com.dorredor.faceting.chatting.ChattingActivity;

import io.realm.Realm;

/**
 * The server echoed one of our text messages: it gets the server's id and send time and counts
 * as sent.
 */
public final class MarkMessageRead implements Realm.Transaction {
    public final ChatMessage message;
    public final String messageId;
    public final ChattingActivity activity;
    public final String sendDate;

    public MarkMessageRead(ChatMessage message, String messageId, ChattingActivity activity, String sendDate) {
        this.message = message;
        this.messageId = messageId;
        this.activity = activity;
        this.sendDate = sendDate;
    }

    @Override
    public void execute(Realm realm) {
        message.setMessageId(messageId);
        message.sent = true;
        message.setCreatedDate(activity.parseDate(sendDate));
    }
}
