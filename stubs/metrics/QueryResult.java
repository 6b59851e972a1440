/* Stand-in for datatransport's ClientMetrics, under the name the merged library code uses (not served here): dropped-event counts by log source. */
package metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class QueryResult {
    public final Map<String, Long> droppedBySource;

    public QueryResult(Map<String, Long> droppedBySource) {
        this.droppedBySource = droppedBySource;
    }

    /** Collects the counts read from the store. */
    public static final class QueryColumns {
        public final Map<String, Long> counts = new LinkedHashMap<>();

        public QueryResult build() {
            return new QueryResult(new LinkedHashMap<>(counts));
        }
    }
}
