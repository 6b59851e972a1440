/* Stand-in for Google datatransport (merged into this app by its minifier; not served here): the lock that runs a critical section. */
package com.google.android.datatransport.runtime.synchronization;

public interface SynchronizationGuard {
    <T> T runCriticalSection(CriticalSection<T> criticalSection);

    interface CriticalSection<T> {
        T execute();
    }
}
