/* Stand-in for Google datatransport's LogSourceMetrics (merged into this app by its minifier; not served here): the events of one log source that were dropped, by reason. */
package com.google.android.datatransport.runtime.firebase.transport;

import java.util.List;

public final class LogSourceMetrics {
    private final String logSource;
    private final List<LogEventDropped> logEventDroppedList;

    public LogSourceMetrics(String logSource, List<LogEventDropped> logEventDroppedList) {
        this.logSource = logSource;
        this.logEventDroppedList = logEventDroppedList;
    }

    public String getLogSource() {
        return logSource;
    }

    public List<LogEventDropped> getLogEventDroppedList() {
        return logEventDroppedList;
    }
}
