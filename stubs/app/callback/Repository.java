/* Stand-in for datatransport's Uploader, under the name the merged library code uses (not served here): holds what RepositoryFactory injects. */
package app.callback;

import android.content.Context;

import java.util.concurrent.Executor;

import app.events.CacheStore;
import app.events.EventDispatcher;
import storage.Store;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;

public class Repository {
    public final Context context;
    public final Store store;
    public final CacheStore cache;
    public final WorkScheduler service;
    public final Executor executor;
    public final SynchronizationGuard guard;
    public final Clock clock;
    public final Clock uptimeClock;
    public final EventDispatcher dispatcher;

    public Repository(Context context, Store store, CacheStore cache, WorkScheduler service, Executor executor,
                      SynchronizationGuard guard, Clock clock, Clock uptimeClock, EventDispatcher dispatcher) {
        this.context = context;
        this.store = store;
        this.cache = cache;
        this.service = service;
        this.executor = executor;
        this.guard = guard;
        this.clock = clock;
        this.uptimeClock = uptimeClock;
        this.dispatcher = dispatcher;
    }

    /**
     * Sends the context's waiting events. The transport backend can't be reached here, so the
     * batch is kept as failed and the context is scheduled again with the next attempt number.
     */
    public void logAndUpdateState(com.google.android.datatransport.runtime.TransportContext context, int attemptNumber) {
        Iterable<Object> batch = cache.loadBatch(context);
        if (!batch.iterator().hasNext()) {
            return;
        }
        cache.recordFailure(batch);
        service.schedule(context, attemptNumber + 1);
    }
}
