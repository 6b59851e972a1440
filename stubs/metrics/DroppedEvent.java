/* Stand-in for datatransport's LogEventDropped, under the name the merged library code uses (not served here). */
package metrics;

public final class DroppedEvent {
    private DroppedEvent() {
    }

    public enum CacheFullReason {
        CACHE_FULL
    }
}
