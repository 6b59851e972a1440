/* Stand-in for datatransport's SynchronizationException as the merged library code names it when the database cannot be opened in time (not served here). */
package app.events;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

public class DatabaseTimeoutException extends SynchronizationException {
    public DatabaseTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
