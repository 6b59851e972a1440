/* Stand-in for Firebase components (merged into this app by its minifier; not served here): a provider that is handed in later; handlers registered before then are called once it is. */
package com.google.firebase.components;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * Lacks Firebase's get, set and whenAvailable; only the fields remain.
 */
public final class OptionalProvider<T> {
    /** The delegate before provide() was called. */
    public static final Provider<Object> EMPTY_PROVIDER = () -> null;

    public Deferred.DeferredHandler<T> handler;
    public Provider<T> delegate;

    @SuppressWarnings("unchecked")
    public OptionalProvider(Deferred.DeferredHandler<T> handler) {
        this.handler = handler;
        this.delegate = (Provider<T>) (Provider<?>) EMPTY_PROVIDER;
    }
}
