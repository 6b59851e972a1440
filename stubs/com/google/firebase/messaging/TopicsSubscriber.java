/* Stand-in for Firebase Cloud Messaging (merged into this app by its minifier; not served here): runs the pending topic operations; a sync is scheduled at most once at a time. */
package com.google.firebase.messaging;

public final class TopicsSubscriber {
    private final TopicsStore store = new TopicsStore();
    private boolean syncScheduled;

    public TopicsStore getStore() {
        return store;
    }

    public synchronized boolean isSyncScheduled() {
        return syncScheduled;
    }

    public synchronized void syncWithDelaySecondsInternal(long delaySeconds) {
        syncScheduled = true;
    }
}
