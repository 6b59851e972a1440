/* Stand-in for datatransport's LogEventDropped reasons, under the name the merged library code uses (not served here). */
package eventlog;

public final class CacheEvictionPolicy {
    private CacheEvictionPolicy() {
    }

    public enum CacheFullReason {
        MESSAGE_TOO_OLD
    }
}
