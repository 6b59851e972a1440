/* Stand-in for datatransport's client-metrics cursor reader (merged into this app by its minifier; not served here): rows of (log source, reason, count) become the report, one entry a source. */
package app.events;

import android.database.Cursor;

import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.firebase.transport.LogSourceMetrics;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ClientMetricsCursorReader implements SQLiteEventStore.Function<Cursor, ClientMetrics> {
    private final SQLiteEventStore store;
    private final Map<String, String> reasons;
    private final ClientMetrics.Builder metricsBuilder;

    public ClientMetricsCursorReader(SQLiteEventStore store, Map<String, String> reasons, ClientMetrics.Builder metricsBuilder) {
        this.store = store;
        this.reasons = reasons;
        this.metricsBuilder = metricsBuilder;
    }

    @Override
    public ClientMetrics apply(Cursor cursor) {
        Map<String, List<LogEventDropped>> droppedBySource = new LinkedHashMap<>();
        while (cursor.moveToNext()) {
            String source = cursor.getString(0);
            // A reason number outside Reason.values() throws ArrayIndexOutOfBoundsException in
            // this stub, unlike datatransport, which treats an unknown number as REASON_UNKNOWN.
            int reason = cursor.getInt(1);
            reasons.put(source, String.valueOf(reason));
            droppedBySource.computeIfAbsent(source, key -> new ArrayList<>())
                    .add(new LogEventDropped(cursor.getLong(2), LogEventDropped.Reason.values()[reason]));
        }
        for (Map.Entry<String, List<LogEventDropped>> entry : droppedBySource.entrySet()) {
            metricsBuilder.addLogSourceMetrics(new LogSourceMetrics(entry.getKey(), entry.getValue()));
        }
        // This stub builds from the log-source entries alone, while datatransport also sets the
        // time window and global metrics first.
        return metricsBuilder.build();
    }
}
