/* Stand-in for datatransport's client-metrics cursor reader, under the name the merged library code uses (not served here): rows of (log source, reason, count) become the report. */
package app.events;

import android.database.Cursor;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

import java.util.Map;

import metrics.QueryResult;

public final class PoolFragment implements SQLiteEventStore.Function<Cursor, QueryResult> {
    private final SQLiteEventStore store;
    private final Map<String, String> reasons;
    private final QueryResult.QueryColumns columns;

    public PoolFragment(SQLiteEventStore store, Map<String, String> reasons, QueryResult.QueryColumns columns) {
        this.store = store;
        this.reasons = reasons;
        this.columns = columns;
    }

    @Override
    public QueryResult apply(Cursor cursor) {
        while (cursor.moveToNext()) {
            String source = cursor.getString(0);
            reasons.put(source, String.valueOf(cursor.getInt(1)));
            columns.counts.merge(source, cursor.getLong(2), Long::sum);
        }
        return columns.build();
    }
}
