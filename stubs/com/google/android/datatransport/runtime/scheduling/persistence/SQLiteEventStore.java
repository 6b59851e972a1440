/* Stand-in for Google datatransport (merged into this app by its minifier; not served here): the SQLite event store: counts of dropped events by log source. */
package com.google.android.datatransport.runtime.scheduling.persistence;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SQLiteEventStore implements ClientHealthMetricsStore {
    public static final Encoding PROTOBUF_ENCODING = Encoding.of("proto");

    /** Dropped-event counts by log source and reason. */
    public final Map<String, Long> droppedEvents = new HashMap<>();

    @Override
    public void recordLogEventDropped(long eventsDroppedCount, LogEventDropped.Reason reason, String logSource) {
        droppedEvents.merge(logSource + "/" + reason, eventsDroppedCount, Long::sum);
    }

    @Override
    public Object loadClientMetrics() {
        return new HashMap<>(droppedEvents);
    }

    public interface Function<T, U> {
        U apply(T input);
    }

    public static final class Metadata {
        public final String key;
        public final String value;

        public Metadata(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Metadata && ((Metadata) other).key.equals(key)
                    && Objects.equals(((Metadata) other).value, value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(key, value);
        }
    }
}
