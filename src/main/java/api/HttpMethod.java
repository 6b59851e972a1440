package api;

/**
 * The four HTTP verbs, as passed to builders like createRequest.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
