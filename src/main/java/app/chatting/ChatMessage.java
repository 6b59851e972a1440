/*
 * Stores one chat message as a Realm record keyed by id. The sender kind and content type are kept
 * as strings and converted to and from small 1-based numbers through the MessageKind and
 * ContentType enums. The realmGet$ accessors satisfy the Realm proxy interface. The get/set pairs
 * near the end give the chat screen numeric who and type values, with text and image URL sharing
 * the imageUrl field.
 */
package app.chatting;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.app_chatting_ChatMessageRealmProxyInterface;
import util.ContentTypeHelper;

import java.util.Date;
import java.util.Objects;

public class ChatMessage extends RealmObject implements app_chatting_ChatMessageRealmProxyInterface {
    @PrimaryKey
    public long id;
    public String messageId;
    public String userName;
    public String contentType;
    public String imageUrl;
    public String thumbnailUrl;
    public String kind;
    public Date createdDate;
    public Integer count;
    public boolean read;
    /** The room the message belongs to; messages are looked up by it. */
    public String roomId;
    /** Set once the server has echoed the message back. */
    public boolean sent;

    /**
     * A new message defaults to kind "Me", an empty id and user name, the current time, and the
     * same content type code the chat screen sends for typed text. The id stays 0 until setId is
     * called.
     */
    public ChatMessage() {
        setMessageId("");
        setUserName("");
        setKind("Me");
        setContentType("0001060101");
        setCreatedDate(new Date());
    }

    /**
     * value is a 1-based index into ContentType.values(): 1 stores the first constant's code, and
     * 0 or anything past the last constant throws ArrayIndexOutOfBoundsException.
     */
    public final void setContentTypeFromValue(int value) {
        setContentType(ContentType.values()[value - 1].code);
    }

    /**
     * Checks the candidates from ContentTypeHelper.values(4) in order and returns the first whose
     * code equals the stored string. An unmatched or null content type reads as 1, so the result
     * is never 0.
     */
    public final int getContentTypeValue() {
        int result = 0;

        for (int value : ContentTypeHelper.values(4)) {
            if (Objects.equals(ContentType.values()[value - 1].code, realmGet$contentType())) {
                result = value;
                break;
            }
        }

        return result == 0 ? 1 : result;
    }

    public final void updateMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Stores the enum constant's name, not a code, so getKindValue compares against names; value
     * is 1-based like setContentTypeFromValue.
     */
    public final void setKindFromValue(int value) {
        this.kind = MessageKind.values()[value - 1].name();
    }

    /**
     * Uses the same candidate list as getContentTypeValue but falls back to 2, not 1, when the
     * stored kind matches no name.
     */
    public final int getKindValue() {
        int result = 0;

        for (int value : ContentTypeHelper.values(4)) {
            if (Objects.equals(MessageKind.values()[value - 1].name(), realmGet$kind())) {
                result = value;
                break;
            }
        }

        return result == 0 ? 2 : result;
    }

    /**
     * The realmGet$ methods implement the Realm proxy interface; here they only read the fields.
     */
    @Override
    public Integer realmGet$count() {
        return this.count;
    }

    @Override
    public Date realmGet$createdDate() {
        return this.createdDate;
    }

    @Override
    public String realmGet$thumbnailUrl() {
        return this.thumbnailUrl;
    }

    @Override
    public String realmGet$userName() {
        return this.userName;
    }

    @Override
    public String realmGet$kind() {
        return this.kind;
    }

    @Override
    public String realmGet$imageUrl() {
        return this.imageUrl;
    }

    @Override
    public boolean realmGet$read() {
        return this.read;
    }

    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$messageId() {
        return this.messageId;
    }

    @Override
    public String realmGet$contentType() {
        return this.contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    /** The names the chat screen reads the message by: kind, content type, text or image URL, time. */
    public int getWho() {
        return getKindValue();
    }

    public void setWho(int who) {
        setKindFromValue(who);
    }

    public int getType() {
        return getContentTypeValue();
    }

    public void setType(int type) {
        setContentTypeFromValue(type);
    }

    /**
     * Content and message text both live in imageUrl, so setting either replaces the other, and an
     * image message's URL is read back through the same field.
     */
    public String getContent() {
        return imageUrl;
    }

    public void setContent(String content) {
        this.imageUrl = content;
    }

    public String getMessageText() {
        return imageUrl;
    }

    public void setMessageText(String text) {
        this.imageUrl = text;
    }

    public Date getCreatedAt() {
        return createdDate;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdDate = createdAt;
    }

    public boolean isRead() {
        return read;
    }

    public void setId(long id) {
        this.id = id;
    }
}
