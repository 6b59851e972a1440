/* Stand-in for Google datatransport's Uploader (merged into this app by its minifier; not served here): holds what the merged RepositoryFactory injects. */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.content.Context;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;

public class Uploader {
    public final Context context;
    public final BackendRegistry backendRegistry;
    public final EventStore eventStore;
    public final WorkScheduler workScheduler;
    public final Executor executor;
    public final SynchronizationGuard guard;
    public final Clock clock;
    public final Clock uptimeClock;
    public final ClientHealthMetricsStore clientHealthMetricsStore;

    public Uploader(Context context, BackendRegistry backendRegistry, EventStore eventStore, WorkScheduler workScheduler,
                    Executor executor, SynchronizationGuard guard, Clock clock, Clock uptimeClock,
                    ClientHealthMetricsStore clientHealthMetricsStore) {
        this.context = context;
        this.backendRegistry = backendRegistry;
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
        this.executor = executor;
        this.guard = guard;
        this.clock = clock;
        this.uptimeClock = uptimeClock;
        this.clientHealthMetricsStore = clientHealthMetricsStore;
    }

    /**
     * Sends the context's waiting events. The transport backend can't be reached here, so the
     * batch is kept as failed and the context is scheduled again with the next attempt number.
     */
    public void logAndUpdateState(TransportContext transportContext, int attemptNumber) {
        // Store calls run outside the guard and the registry goes unused; the library loads
        // batches in guarded sections and sends through the registry's backend.
        Iterable<Object> batch = eventStore.loadBatch(transportContext);
        if (!batch.iterator().hasNext()) {
            return;
        }
        eventStore.recordFailure(batch);
        workScheduler.schedule(transportContext, attemptNumber + 1);
    }
}
