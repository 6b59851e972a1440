/* Stand-in for Google datatransport (merged into this app by its minifier; not served here): the local event store. */
package com.google.android.datatransport.runtime.scheduling.persistence;

public interface EventStore {
    int cleanUp();
}
