/* Stand-in for Firebase components (merged into this app by its minifier; not served here): a value that may become available later. */
package com.google.firebase.inject;

public interface Deferred<T> {
    void whenAvailable(DeferredHandler<T> handler);

    interface DeferredHandler<T> {
        void handle(Provider<T> provider);
    }
}
