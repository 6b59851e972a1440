/* Stand-in for Firebase Cloud Messaging (merged into this app by its minifier; not served here): runs the pending topic operations; a sync is scheduled at most once at a time. */
package com.google.firebase.messaging;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

public final class TopicsSubscriber {
    private final TopicsStore store;
    private boolean syncScheduled;

    /** Only the store is kept: this stand-in runs no operation. */
    public TopicsSubscriber(FirebaseMessaging firebaseMessaging, Metadata metadata, TopicsStore store, GmsRpc rpc,
            Context context, ScheduledExecutorService syncExecutor) {
        this.store = store;
    }

    public TopicsStore getStore() {
        return store;
    }

    public synchronized boolean isSyncScheduled() {
        return syncScheduled;
    }

    public synchronized void syncWithDelaySecondsInternal(long delaySeconds) {
        // Only the flag is set; the real subscriber schedules a sync task on its executor after
        // the delay.
        syncScheduled = true;
    }
}
