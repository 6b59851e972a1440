/*
 * Applies server-side details to a chat message inside a Realm write transaction: the content type
 * code from the JSON, the read state and the creation date. Realm runs execute while the write is
 * open, so the managed message can be changed in place.
 */
package app.chatting;

import api.ReadStatus;
import io.realm.Realm;
import util.ContentTypeHelper;

import java.util.Date;
import java.util.Objects;

import org.json.JSONObject;

public final class ChattingMessageTransaction implements Realm.Transaction {

    public final JSONObject json;
    public final ChatMessage message;
    public final ReadStatus readState;
    public final Date createdDate;

    public ChattingMessageTransaction(JSONObject json, ChatMessage message, ReadStatus readState, Date createdDate) {
        this.json = json;
        this.message = message;
        this.readState = readState;
        this.createdDate = createdDate;
    }

    @Override
    public final void execute(Realm realm) {
        try {
            if (json.has("contentType")) {
                String contentTypeString = json.getString("contentType");
                int contentType = 0;

                // An unknown code matches no candidate and becomes value 1, so
                // setContentTypeFromValue then stores the first ContentType constant's code
                // instead of the received one.
                for (int candidate : ContentTypeHelper.values(4)) {
                    if (Objects.equals(ContentType.values()[candidate - 1].code, contentTypeString)) {
                        contentType = candidate;
                        break;
                    }
                }

                contentType = (contentType == 0) ? 1 : contentType;

                message.setContentTypeFromValue(contentType);
            }

            // Read status only ever sets read to true; any other status leaves the current flag as
            // it was.
            if (readState == ReadStatus.READ) {
                message.setRead(true);
            }

            // The date is written on every run, even when the JSON has no contentType.
            message.setCreatedDate(createdDate);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
