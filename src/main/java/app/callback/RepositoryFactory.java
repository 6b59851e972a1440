package app.callback;

import android.content.Context;

import java.util.concurrent.Executor;

import app.events.CacheStore;
import app.events.EventDispatcher;
import inject.DependencyProvider;
import storage.Store;
import sync.CallbackHolder;
import timing.BackoffPolicy;
import timing.BackoffProvider;
import timing.RetryProvider;

/** Creates a {@link Repository} from its injected dependencies. */
public final class RepositoryFactory implements DependencyProvider {

    /**
     * Both BackoffPolicy providers are left out of the constructor; they are always the shared
     * singleton holders.
     */
    public final DependencyProvider<EventDispatcher> dispatcherProvider;
    public final DependencyProvider<Context> contextProvider;
    public final DependencyProvider<Store> storeProvider;
    public final DependencyProvider<CacheStore> cacheProvider;
    public final DependencyProvider<ServiceClient> serviceProvider;
    public final DependencyProvider<Executor> executorProvider;
    public final DependencyProvider<CallbackHolder> billingProvider;
    public final DependencyProvider<BackoffPolicy> backoffProvider;
    public final DependencyProvider<BackoffPolicy> retryProvider;

    @Override
    public final Object get() {
        // Each call builds a new Repository and asks every provider for a value again. The
        // dispatcher is requested last.
        Context context = this.contextProvider.get();
        Store store = this.storeProvider.get();
        CacheStore cache = this.cacheProvider.get();
        ServiceClient service = this.serviceProvider.get();
        Executor executor = this.executorProvider.get();
        CallbackHolder billing = this.billingProvider.get();
        BackoffPolicy backoff = this.backoffProvider.get();
        BackoffPolicy retry = this.retryProvider.get();
        EventDispatcher dispatcher = this.dispatcherProvider.get();
        return new Repository(context, store, cache, service, executor, billing, backoff, retry, dispatcher);
    }

    public RepositoryFactory(
            DependencyProvider<Context> context,
            DependencyProvider<Store> store,
            DependencyProvider<CacheStore> cache,
            DependencyProvider<ServiceClient> service,
            DependencyProvider<Executor> executor,
            DependencyProvider<CallbackHolder> billing,
            DependencyProvider<EventDispatcher> dispatcherProvider) {
        // Backoff and retry timing always come from these singletons, whatever the other providers
        // supply.
        BackoffProvider backoffProvider = BackoffProvider.Holder.INSTANCE;
        RetryProvider retryProvider = RetryProvider.Holder.INSTANCE;
        this.contextProvider = context;
        this.storeProvider = store;
        this.cacheProvider = cache;
        this.serviceProvider = service;
        this.executorProvider = executor;
        this.billingProvider = billing;
        this.backoffProvider = backoffProvider;
        this.retryProvider = retryProvider;
        this.dispatcherProvider = dispatcherProvider;
    }
}
