/* Stand-in for datatransport's SQLiteEventStore, under the name the merged library code uses (not served here). */
package app.events;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

public class AppDatabase extends SQLiteEventStore {
    /** A function over the store's database or one of its cursors. */
    public interface Function<T, U> extends SQLiteEventStore.Function<T, U> {
    }

    public void deleteWithReason(int eventId, LogEventDropped.Reason reason, String logSource) {
        getDatabase().delete("events", "_id = ?", new String[]{String.valueOf(eventId)});
        recordLogEventDropped(1L, reason, logSource);
    }
}
