/* Stand-in for datatransport's ClientHealthMetricsStore, under the name the merged library code uses (not served here): dropped-event counts by log source, and how often they were flushed. */
package app.events;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;

import java.util.HashMap;
import java.util.Map;

public class EventDispatcher implements ClientHealthMetricsStore {
    public final Map<String, Long> dropped = new HashMap<>();
    public int flushCount;

    public synchronized void flush() {
        flushCount++;
    }

    @Override
    public synchronized void recordLogEventDropped(long eventsDroppedCount, LogEventDropped.Reason reason, String logSource) {
        dropped.merge(logSource + "/" + reason, eventsDroppedCount, Long::sum);
    }

    @Override
    public synchronized Object loadClientMetrics() {
        return new HashMap<>(dropped);
    }
}
