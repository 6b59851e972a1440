/* Stand-in for Firebase Cloud Messaging (merged into this app by its minifier; not served here): the queue of pending topic operations. */
package com.google.firebase.messaging;

import java.util.ArrayDeque;
import java.util.Deque;

public final class TopicsStore {
    private final Deque<TopicOperation> operations = new ArrayDeque<>();

    public synchronized boolean addTopicOperation(TopicOperation operation) {
        return operations.add(operation);
    }

    public synchronized TopicOperation getNextTopicOperation() {
        return operations.peek();
    }
}
