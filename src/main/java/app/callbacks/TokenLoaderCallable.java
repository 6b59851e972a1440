package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

/** Creates the token loader, reusing the cached preference store while it is still alive. */
public final class TokenLoaderCallable implements Callable {
    public final Context context;
    public final ScheduledExecutorService executor;
    public final FirebaseMessaging messaging;
    public final AppMetadata store;
    public final RpcService listener;

    @Override
    public final Object call() {
        final Context context = this.context;
        final ScheduledExecutorService scheduledExecutorService = this.executor;
        final FirebaseMessaging firebaseMessaging = this.messaging;
        final AppMetadata appMetadata = this.store;
        final RpcService rpcService = this.listener;
        PreferenceStore preferenceStore;
        // Locking on the class lets only one thread build the shared store. The weak reference
        // allows the store to be collected, after which the next call builds a new one.
        synchronized (PreferenceStore.class) {
            final Reference<PreferenceStore> cached = PreferenceStore.cachedInstance;
            if (cached != null) {
                preferenceStore = cached.get();
            }
            else {
                preferenceStore = null;
            }
            if (preferenceStore == null) {
                final SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", 0);
                preferenceStore = new PreferenceStore(sharedPreferences, scheduledExecutorService);
                // The queue is assigned under the store's own lock so that threads synchronizing
                // on the store see it set.
                synchronized (preferenceStore) {
                    preferenceStore.queue = PreferenceQueue.create(sharedPreferences, scheduledExecutorService);
                }
                PreferenceStore.cachedInstance = new WeakReference<PreferenceStore>(preferenceStore);
            }
        }
        // A new loader is built on every call; only the preference store is shared between them.
        return new TokenLoader(firebaseMessaging, appMetadata, preferenceStore, rpcService, context, scheduledExecutorService);
    }

    public TokenLoaderCallable(final Context context, final ScheduledExecutorService executor, final FirebaseMessaging messaging, final AppMetadata store, final RpcService listener) {
        this.context = context;
        this.executor = executor;
        this.messaging = messaging;
        this.store = store;
        this.listener = listener;
    }
}
