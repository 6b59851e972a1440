package app.callback;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory;
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory;

import java.util.concurrent.Executor;

import app.events.CacheStore;
import app.events.EventDispatcher;
import javax.inject.Provider;
import storage.Store;

/** Creates a {@link Repository} from its injected dependencies. */
public final class RepositoryFactory implements Provider {

    /**
     * Both Clock providers are left out of the constructor; they are always the shared
     * singleton holders.
     */
    public final Provider<EventDispatcher> dispatcherProvider;
    public final Provider<Context> contextProvider;
    public final Provider<Store> storeProvider;
    public final Provider<CacheStore> cacheProvider;
    public final Provider<WorkScheduler> serviceProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<SynchronizationGuard> guardProvider;
    public final Provider<Clock> backoffProvider;
    public final Provider<Clock> retryProvider;

    @Override
    public final Object get() {
        // Each call builds a new Repository and asks every provider for a value again. The
        // dispatcher is requested last.
        Context context = this.contextProvider.get();
        Store store = this.storeProvider.get();
        CacheStore cache = this.cacheProvider.get();
        WorkScheduler service = this.serviceProvider.get();
        Executor executor = this.executorProvider.get();
        SynchronizationGuard guard = this.guardProvider.get();
        Clock backoff = this.backoffProvider.get();
        Clock retry = this.retryProvider.get();
        EventDispatcher dispatcher = this.dispatcherProvider.get();
        return new Repository(context, store, cache, service, executor, guard, backoff, retry, dispatcher);
    }

    public RepositoryFactory(
            Provider<Context> context,
            Provider<Store> store,
            Provider<CacheStore> cache,
            Provider<WorkScheduler> service,
            Provider<Executor> executor,
            Provider<SynchronizationGuard> guard,
            Provider<EventDispatcher> dispatcherProvider) {
        // Backoff and retry timing always come from these singletons, whatever the other providers
        // supply.
        TimeModule_EventClockFactory backoffProvider = TimeModule_EventClockFactory.InstanceHolder.INSTANCE;
        TimeModule_UptimeClockFactory retryProvider = TimeModule_UptimeClockFactory.InstanceHolder.INSTANCE;
        this.contextProvider = context;
        this.storeProvider = store;
        this.cacheProvider = cache;
        this.serviceProvider = service;
        this.executorProvider = executor;
        this.guardProvider = guard;
        this.backoffProvider = backoffProvider;
        this.retryProvider = retryProvider;
        this.dispatcherProvider = dispatcherProvider;
    }
}
