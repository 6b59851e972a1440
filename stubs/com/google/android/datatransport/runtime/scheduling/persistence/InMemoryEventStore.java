/* Stand-in for Google datatransport's InMemoryEventStore (merged into this app by its minifier; not served here): the events waiting to be sent, in memory, with each context's next send time. */
package com.google.android.datatransport.runtime.scheduling.persistence;

import com.google.android.datatransport.runtime.TransportContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InMemoryEventStore implements EventStore {
    public final Map<TransportContext, ArrayList<Object>> pending = new HashMap<>();
    public final Map<TransportContext, Long> nextCallTimes = new HashMap<>();
    public final ArrayList<Object> failed = new ArrayList<>();

    /** Sent events leave the store. */
    @Override
    public synchronized void recordSuccess(Iterable<?> events) {
        for (Object event : events) {
            for (ArrayList<Object> contextEvents : pending.values()) {
                contextEvents.remove(event);
            }
        }
    }

    @Override
    public synchronized boolean hasPendingEventsFor(TransportContext context) {
        ArrayList<Object> events = pending.get(context);
        return events != null && !events.isEmpty();
    }

    @Override
    public synchronized Iterable<Object> loadBatch(TransportContext context) {
        ArrayList<Object> events = pending.get(context);
        return events == null ? new ArrayList<>() : new ArrayList<>(events);
    }

    @Override
    public synchronized void recordFailure(Iterable<?> events) {
        for (Object event : events) {
            failed.add(event);
        }
    }

    @Override
    public synchronized void recordNextCallTime(TransportContext context, long timestampMs) {
        nextCallTimes.put(context, timestampMs);
    }

    /** Failed events are dropped; the count says how many. */
    @Override
    public synchronized int cleanUp() {
        int dropped = failed.size();
        failed.clear();
        return dropped;
    }

    /** The contexts that still have events to send. */
    @Override
    public synchronized Iterable<TransportContext> loadActiveContexts() {
        ArrayList<TransportContext> active = new ArrayList<>();
        for (Map.Entry<TransportContext, ArrayList<Object>> entry : pending.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                active.add(entry.getKey());
            }
        }
        return active;
    }
}
