/* Stand-in for Google datatransport (merged into this app by its minifier; not served here): where dropped-event counts are kept. */
package com.google.android.datatransport.runtime.scheduling.persistence;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

public interface ClientHealthMetricsStore {
    void recordLogEventDropped(long eventsDroppedCount, LogEventDropped.Reason reason, String logSource);

    /**
     * The library returns ClientMetrics, not Object.
     */
    Object loadClientMetrics();

    void resetClientMetrics();
}
