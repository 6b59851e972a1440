/* Stand-in for Google datatransport (merged into this app by its minifier; not served here): the event store's size limits. */
package com.google.android.datatransport.runtime.scheduling.persistence;

public final class EventStoreConfig {
    /**
     * Omits the library's batch size, lock timeout and cleanup age.
     */
    public static final EventStoreConfig DEFAULT = new EventStoreConfig(10L * 1024 * 1024, 80 * 1024);

    private final long maxStorageBytes;
    private final int maxBlobBytes;

    public EventStoreConfig(long maxStorageBytes, int maxBlobBytes) {
        this.maxStorageBytes = maxStorageBytes;
        this.maxBlobBytes = maxBlobBytes;
    }

    public long getMaxStorageBytes() {
        return maxStorageBytes;
    }

    public int getMaxBlobBytes() {
        return maxBlobBytes;
    }
}
