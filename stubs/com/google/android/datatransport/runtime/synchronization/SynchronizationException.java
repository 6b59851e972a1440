/* Stand-in for Google datatransport (merged into this app by its minifier; not served here): thrown when the store cannot be locked or its database opened in time. */
package com.google.android.datatransport.runtime.synchronization;

public class SynchronizationException extends RuntimeException {
    public SynchronizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
