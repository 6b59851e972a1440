/* Stand-in for Google datatransport (merged into this app by its minifier; not served here): the local event store. */
package com.google.android.datatransport.runtime.scheduling.persistence;

import com.google.android.datatransport.runtime.TransportContext;

/**
 * Lacks the library's persist and getNextCallTime methods.
 */
public interface EventStore {
    void recordSuccess(Iterable<?> events);

    void recordFailure(Iterable<?> events);

    void recordNextCallTime(TransportContext transportContext, long timestampMs);

    boolean hasPendingEventsFor(TransportContext transportContext);

    Iterable<Object> loadBatch(TransportContext transportContext);

    int cleanUp();

    Iterable<TransportContext> loadActiveContexts();
}
