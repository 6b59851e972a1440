/* Stand-in for Firebase Cloud Messaging (merged into this app by its minifier; not served here): the queue of pending topic operations, kept in the app id preferences. */
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledExecutorService;

public final class TopicsStore {
    /** The store shared by the subscribers while any of them holds it. */
    public static WeakReference<TopicsStore> cachedInstance;

    public final SharedPreferences sharedPreferences;
    public final ScheduledExecutorService syncExecutor;
    public SharedPreferencesQueue queue;

    public TopicsStore(SharedPreferences sharedPreferences, ScheduledExecutorService syncExecutor) {
        this.sharedPreferences = sharedPreferences;
        this.syncExecutor = syncExecutor;
    }

    public synchronized boolean addTopicOperation(TopicOperation operation) {
        return queue.add(operation.serialize());
    }

    public synchronized TopicOperation getNextTopicOperation() {
        return TopicOperation.from(queue.peek());
    }
}
