/* Stand-in for datatransport's SynchronizationGuard, under the name the merged library code uses (not served here): runs a critical section under one lock. */
package sync;

public class CallbackHolder {
    /** A critical section. */
    public interface ResultListener {
        Object call();
    }

    public synchronized Object runCriticalSection(ResultListener section) {
        return section.call();
    }
}
