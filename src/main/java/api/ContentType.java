package api;

/**
 * Six content kind constants, the first being None.
 */
public enum ContentType {
    None,
    Test,
    Result,
    Tag,
    Sera,
    Chatting
}
