/* Stand-in for Firebase components (see Component.java): hands a factory the instances it depends on. */
package com.google.firebase.components;

/**
 * Declares only get; Firebase's container also offers provider, deferred and set lookups.
 */
public interface ComponentContainer {
    <T> T get(Class<T> anInterface);
}
