/* Stand-in for Firebase Cloud Messaging (merged into this app by its minifier; not served here): a pending topic subscribe or unsubscribe. */
package com.google.firebase.messaging;

public final class TopicOperation {
    public final String operation;
    public final String topic;

    public TopicOperation(String operation, String topic) {
        this.operation = operation;
        this.topic = topic;
    }
}
