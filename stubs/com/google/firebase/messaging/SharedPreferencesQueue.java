/* Stand-in for Firebase Cloud Messaging (merged into this app by its minifier; not served here): a queue of strings kept in shared preferences, written back on the executor after each change. */
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SharedPreferencesQueue {
    private static final String QUEUE_NAME = "topic_operation_queue";
    private static final String SEPARATOR = ",";

    private final SharedPreferences sharedPreferences;
    private final Executor syncExecutor;
    private final ArrayDeque<String> internalQueue = new ArrayDeque<>();

    private SharedPreferencesQueue(SharedPreferences sharedPreferences, Executor syncExecutor) {
        this.sharedPreferences = sharedPreferences;
        this.syncExecutor = syncExecutor;
    }

    /** The queue as last written to the preferences. */
    public static SharedPreferencesQueue create(SharedPreferences sharedPreferences, Executor syncExecutor) {
        SharedPreferencesQueue queue = new SharedPreferencesQueue(sharedPreferences, syncExecutor);
        for (String item : sharedPreferences.getString(QUEUE_NAME, "").split(SEPARATOR, -1)) {
            if (!item.isEmpty()) {
                queue.internalQueue.add(item);
            }
        }
        return queue;
    }

    /** False for an empty item or one holding the separator. */
    public boolean add(String item) {
        if (item.isEmpty() || item.contains(SEPARATOR)) {
            return false;
        }
        synchronized (internalQueue) {
            internalQueue.add(item);
        }
        syncExecutor.execute(this::sync);
        return true;
    }

    public String peek() {
        synchronized (internalQueue) {
            return internalQueue.peek();
        }
    }

    private void sync() {
        String serialized;
        synchronized (internalQueue) {
            serialized = String.join(SEPARATOR, internalQueue);
        }
        sharedPreferences.edit().putString(QUEUE_NAME, serialized).commit();
    }
}
