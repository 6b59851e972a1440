/*
 * Builds a datatransport Uploader on demand as a raw javax.inject Provider, from seven injected
 * providers plus two fixed clock factories. The constructor stores the seven providers it receives
 * and fills both Clock fields with the event-clock and uptime-clock singleton factories, so
 * callers cannot supply their own clocks. Nothing is cached: every get call pulls fresh values
 * from all nine providers in a fixed order and passes them to the Uploader constructor in the
 * order it declares.
 */
package app.callback;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory;
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import javax.inject.Provider;

/** Creates an {@link Uploader} from its injected dependencies. */
public final class RepositoryFactory implements Provider {

    /**
     * Both Clock providers are left out of the constructor; they are always the shared
     * singleton holders.
     */
    public final Provider<ClientHealthMetricsStore> clientHealthMetricsStoreProvider;
    public final Provider<Context> contextProvider;
    public final Provider<BackendRegistry> backendRegistryProvider;
    public final Provider<EventStore> eventStoreProvider;
    public final Provider<WorkScheduler> workSchedulerProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<SynchronizationGuard> guardProvider;
    public final Provider<Clock> clockProvider;
    public final Provider<Clock> uptimeClockProvider;

    /**
     * Returns Object because the class implements the raw Provider type, so callers must cast the
     * result to Uploader. An exception thrown by any provider escapes before the Uploader is
     * constructed.
     */
    @Override
    public final Object get() {
        // Each call builds a new Uploader and asks every provider for a value again. The
        // metrics store is requested last.
        Context context = this.contextProvider.get();
        BackendRegistry backendRegistry = this.backendRegistryProvider.get();
        EventStore eventStore = this.eventStoreProvider.get();
        WorkScheduler workScheduler = this.workSchedulerProvider.get();
        Executor executor = this.executorProvider.get();
        SynchronizationGuard guard = this.guardProvider.get();
        Clock clock = this.clockProvider.get();
        Clock uptimeClock = this.uptimeClockProvider.get();
        ClientHealthMetricsStore clientHealthMetricsStore = this.clientHealthMetricsStoreProvider.get();
        // Argument order must match the Uploader constructor. The two clocks have the same type
        // and differ only by position, so swapping clock and uptimeClock would still compile but
        // would give the uploader the wrong time source.
        return new Uploader(context, backendRegistry, eventStore, workScheduler, executor, guard, clock, uptimeClock, clientHealthMetricsStore);
    }

    /**
     * No clock providers are taken here. The last parameter is the metrics store, which get also
     * reads last.
     */
    public RepositoryFactory(
            Provider<Context> context,
            Provider<BackendRegistry> backendRegistry,
            Provider<EventStore> eventStore,
            Provider<WorkScheduler> workScheduler,
            Provider<Executor> executor,
            Provider<SynchronizationGuard> guard,
            Provider<ClientHealthMetricsStore> clientHealthMetricsStoreProvider) {
        // The event and uptime clocks always come from these singletons, whatever the other providers
        // supply.
        TimeModule_EventClockFactory clockProvider = TimeModule_EventClockFactory.InstanceHolder.INSTANCE;
        TimeModule_UptimeClockFactory uptimeClockProvider = TimeModule_UptimeClockFactory.InstanceHolder.INSTANCE;
        this.contextProvider = context;
        this.backendRegistryProvider = backendRegistry;
        this.eventStoreProvider = eventStore;
        this.workSchedulerProvider = workScheduler;
        this.executorProvider = executor;
        this.guardProvider = guard;
        this.clockProvider = clockProvider;
        this.uptimeClockProvider = uptimeClockProvider;
        this.clientHealthMetricsStoreProvider = clientHealthMetricsStoreProvider;
    }
}
