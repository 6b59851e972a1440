/* Stand-in for Firebase Cloud Messaging (merged into this app by its minifier; not served here): the queue of pending topic operations, kept in the app id preferences. */
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledExecutorService;

public final class TopicsStore {
    /** The store shared by the subscribers while any of them holds it. */
    public static WeakReference<TopicsStore> cachedInstance;

    /** Set by whoever makes the store, from the same preferences and executor. */
    public SharedPreferencesQueue queue;

    /**
     * Both arguments are ignored and the queue stays null until set; the real store builds its
     * queue from them.
     */
    public TopicsStore(SharedPreferences sharedPreferences, ScheduledExecutorService syncExecutor) {
    }

    public synchronized boolean addTopicOperation(TopicOperation operation) {
        return queue.add(operation.serialize());
    }

    public synchronized TopicOperation getNextTopicOperation() {
        return TopicOperation.from(queue.peek());
    }
}
