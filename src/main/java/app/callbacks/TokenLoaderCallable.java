/*
 * Builds a TopicsSubscriber from the stored context, executor, messaging instance, metadata and
 * RPC client. The TopicsStore it needs is shared through a weakly held cache guarded by the
 * TopicsStore class lock. Calls made while that store is still reachable reuse it, and a new
 * store, with its queue, is created only after the reference has been cleared. Each call returns a
 * new subscriber, even when the store is reused.
 */
package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.GmsRpc;
import com.google.firebase.messaging.Metadata;
import com.google.firebase.messaging.SharedPreferencesQueue;
import com.google.firebase.messaging.TopicsStore;
import com.google.firebase.messaging.TopicsSubscriber;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

/** Creates the token loader, reusing the cached preference store while it is still alive. */
public final class TokenLoaderCallable implements Callable {
    public final Context context;
    public final ScheduledExecutorService executor;
    public final FirebaseMessaging messaging;
    public final Metadata store;
    public final GmsRpc listener;

    @Override
    public final Object call() {
        final Context context = this.context;
        final ScheduledExecutorService scheduledExecutorService = this.executor;
        final FirebaseMessaging firebaseMessaging = this.messaging;
        final Metadata appMetadata = this.store;
        final GmsRpc rpcService = this.listener;
        TopicsStore preferenceStore;
        // The class lock makes check-and-create a single step, so two concurrent calls cannot each
        // create a store.
        synchronized (TopicsStore.class) {
            final Reference<TopicsStore> cached = TopicsStore.cachedInstance;
            if (cached != null) {
                // A weak reference can be cleared by the collector, so get may return null even
                // though a cache entry exists.
                preferenceStore = cached.get();
            }
            else {
                preferenceStore = null;
            }
            if (preferenceStore == null) {
                // The store and its queue are backed by the com.google.android.gms.appid
                // preference file, opened in private mode.
                final SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
                preferenceStore = new TopicsStore(sharedPreferences, scheduledExecutorService);
                // The queue is assigned while holding the store's own monitor, so other code that
                // synchronises on the store sees it set.
                synchronized (preferenceStore) {
                    preferenceStore.queue = SharedPreferencesQueue.create(sharedPreferences, scheduledExecutorService);
                }
                // Only a weak reference is cached, so the cache by itself does not keep the store
                // from being collected.
                TopicsStore.cachedInstance = new WeakReference<TopicsStore>(preferenceStore);
            }
        }
        return new TopicsSubscriber(firebaseMessaging, appMetadata, preferenceStore, rpcService, context, scheduledExecutorService);
    }

    public TokenLoaderCallable(final Context context, final ScheduledExecutorService executor, final FirebaseMessaging messaging, final Metadata store, final GmsRpc listener) {
        this.context = context;
        this.executor = executor;
        this.messaging = messaging;
        this.store = store;
        this.listener = listener;
    }
}
