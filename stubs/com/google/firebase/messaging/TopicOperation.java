/* Stand-in for Firebase Cloud Messaging (merged into this app by its minifier; not served here): a pending topic subscribe ("S") or unsubscribe ("U"). */
package com.google.firebase.messaging;

public final class TopicOperation {
    public final String operation;
    public final String topic;

    public TopicOperation(String operation, String topic) {
        this.operation = operation;
        this.topic = topic;
    }

    public String serialize() {
        return operation + "!" + topic;
    }

    /** Null for null or a malformed entry. */
    public static TopicOperation from(String serialized) {
        String[] parts = serialized == null ? new String[0] : serialized.split("!", -1);
        return parts.length == 2 ? new TopicOperation(parts[0], parts[1]) : null;
    }
}
