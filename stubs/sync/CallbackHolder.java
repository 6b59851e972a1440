/* Stand-in for datatransport's SynchronizationGuard, under the name the merged library code uses (not served here): runs a critical section under one lock. */
package sync;

public class CallbackHolder implements com.google.android.datatransport.runtime.synchronization.SynchronizationGuard {
    /** A critical section. */
    public interface ResultListener {
        Object call();
    }

    public synchronized Object runCriticalSection(ResultListener section) {
        return section.call();
    }

    @Override
    public synchronized <T> T runCriticalSection(CriticalSection<T> section) {
        return section.execute();
    }
}
