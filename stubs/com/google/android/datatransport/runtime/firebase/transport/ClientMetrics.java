/* Stand-in for Google datatransport's ClientMetrics (merged into this app by its minifier; not served here): the dropped-event counts that are reported, by log source. */
package com.google.android.datatransport.runtime.firebase.transport;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the per-source list; the library's class also carries a window, global metrics and app
 * namespace.
 */
public final class ClientMetrics {
    private final List<LogSourceMetrics> logSourceMetricsList;

    ClientMetrics(List<LogSourceMetrics> logSourceMetricsList) {
        this.logSourceMetricsList = logSourceMetricsList;
    }

    public List<LogSourceMetrics> getLogSourceMetricsList() {
        return logSourceMetricsList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<LogSourceMetrics> logSourceMetricsList = new ArrayList<>();

        public Builder addLogSourceMetrics(LogSourceMetrics logSourceMetrics) {
            logSourceMetricsList.add(logSourceMetrics);
            return this;
        }

        public ClientMetrics build() {
            return new ClientMetrics(new ArrayList<>(logSourceMetricsList));
        }
    }
}
