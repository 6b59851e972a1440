/*
 * Each constant carries its fixed chat-server code in the final code field.
 */
package app.chatting;

/**
 * A system notice in a chat room, with the code the chat server sends: a user joined or left.
 */
public enum SystemCode {
    Join("0001060201"),
    Leave("0001060202");

    public final String code;

    SystemCode(String code) {
        this.code = code;
    }
}
