package app.chatting;

import com.dorredor.faceting.chatting.ChattingActivity;

import io.realm.Realm;

/**
 * Writes the given id, content and parsed time onto a message inside a Realm write; the message
 * then counts as sent.
 */
public final class ChattingMessageUpdateTransaction implements Realm.Transaction {

    public final ChatMessage message;
    public final String messageId;
    public final String content;
    public final ChattingActivity activity;
    public final String timeText;

    public ChattingMessageUpdateTransaction(ChatMessage message, String messageId, String content, ChattingActivity activity, String timeText) {
        this.message = message;
        this.messageId = messageId;
        this.content = content;
        this.activity = activity;
        this.timeText = timeText;
    }

    @Override
    public final void execute(Realm realm) {
        message.setMessageId(messageId);
        // The content goes into imageUrl, which the photo viewers open as the image address.
        message.setImageUrl(content);
        // The activity parses timeText into the stored date.
        message.setCreatedDate(activity.parseDate(timeText));
        message.sent = true;
    }
}
