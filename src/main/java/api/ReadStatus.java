package api;

/**
 * Two states marking an item as read or unread.
 */
public enum ReadStatus {
    READ,
    UNREAD
}
