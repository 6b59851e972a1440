/*
 * Reordering the constants changes the number every stored kind reads back as.
 */
package app.chatting;

/**
 * Who a chat message is from, stored by name in ChatMessage.kind and read back as position + 1
 * (1 Sera, 2 me, 3 the partner, 4 a system line).
 */
public enum MessageKind {
    Sera,
    Me,
    You,
    System
}
