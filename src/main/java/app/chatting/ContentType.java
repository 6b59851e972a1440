/*
 * Each constant pairs a position with a server code. ChatMessage reads back by position, so
 * reordering the constants changes what stored types mean.
 */
package app.chatting;

/**
 * A chat message's content type with the code the chat server uses. ChatMessage keeps the code and
 * reads it back as position + 1 (1 text, 3 photo, 4 the partner left the room).
 */
public enum ContentType {
    Text("0001060101"),
    Emoticon("0001060103"),
    Photo("0001060102"),
    Exit("0001060104");

    public final String code;

    ContentType(String code) {
        this.code = code;
    }
}
