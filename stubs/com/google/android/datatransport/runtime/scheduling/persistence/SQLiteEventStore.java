/* Stand-in for Google datatransport (merged into this app by its minifier; not served here): the SQLite event store: counts of dropped events by log source. */
package com.google.android.datatransport.runtime.scheduling.persistence;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.time.Clock;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SQLiteEventStore implements ClientHealthMetricsStore {
    public static final Encoding PROTOBUF_ENCODING = Encoding.of("proto");

    public final EventStoreConfig config = EventStoreConfig.DEFAULT;
    public final Clock clock = System::currentTimeMillis;
    private SQLiteDatabase database;

    /** The store's database, in memory, with the tables events are kept in. */
    public synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            // Each store opens a fresh in-memory database; the library keeps its tables in an
            // on-disk file across restarts.
            database = SQLiteDatabase.create(null);
            database.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL, extras TEXT)");
            database.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL, payload BLOB NOT NULL, code INTEGER, num_attempts INTEGER NOT NULL, payload_encoding TEXT, inline BOOLEAN NOT NULL DEFAULT 1)");
            database.execSQL("CREATE TABLE event_payloads (sequence_num INTEGER NOT NULL, event_id INTEGER NOT NULL, bytes BLOB NOT NULL, PRIMARY KEY (sequence_num, event_id))");
            database.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL)");
            database.execSQL("CREATE TABLE log_event_dropped (log_source VARCHAR(45) NOT NULL, reason INTEGER NOT NULL, events_dropped_count BIGINT NOT NULL, PRIMARY KEY(log_source, reason))");
            database.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms BIGINT PRIMARY KEY)");
        }
        return database;
    }

    /** The row id of the context, or null when it has none yet. */
    public Long findContextId(SQLiteDatabase db, TransportContext context) {
        // Matches on backend and priority only; the library also requires the extras to match, or
        // to be null.
        try (Cursor cursor = db.rawQuery("SELECT _id FROM transport_contexts WHERE backend_name = ? AND priority = ?",
                new String[]{context.getBackendName(), String.valueOf(context.getPriority().ordinal())})) {
            return cursor.moveToNext() ? cursor.getLong(0) : null;
        }
    }

    /** Runs the function on the cursor, then closes it. */
    @SuppressWarnings("unchecked")
    public static <T> T withCursor(Cursor cursor, Function function) {
        try {
            return (T) function.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    public static <T> T mapCursor(Cursor cursor, Function function) {
        return withCursor(cursor, function);
    }

    /** Dropped-event counts by log source and reason. */
    public final Map<String, Long> droppedEvents = new HashMap<>();

    @Override
    public void recordLogEventDropped(long eventsDroppedCount, LogEventDropped.Reason reason, String logSource) {
        // Counts live only in this map, keyed like source/REASON; the library adds them into the
        // log_event_dropped table.
        droppedEvents.merge(logSource + "/" + reason, eventsDroppedCount, Long::sum);
    }

    @Override
    public Object loadClientMetrics() {
        // Gives a copy of that map, where the library builds a ClientMetrics report.
        return new HashMap<>(droppedEvents);
    }

    @Override
    public void resetClientMetrics() {
        droppedEvents.clear();
    }

    /** Deletes the event and counts it as dropped for the reason given. */
    public void deleteWithReason(int eventId, LogEventDropped.Reason reason, String logSource) {
        getDatabase().delete("events", "_id = ?", new String[]{String.valueOf(eventId)});
        recordLogEventDropped(1L, reason, logSource);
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
