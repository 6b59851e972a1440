/* Stand-in for Firebase components (merged into this app by its minifier; not served here): a lazily supplied value. */
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
