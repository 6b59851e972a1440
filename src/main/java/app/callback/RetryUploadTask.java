/*
 * Critical section that hands a transport context back to the uploader's work scheduler with its
 * attempt count raised by one, e.g. attempt 2 is scheduled as attempt 3; it touches no stored
 * events and returns null.
 */
package app.callback;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import com.google.android.datatransport.runtime.TransportContext;

public final class RetryUploadTask implements SynchronizationGuard.CriticalSection {

    public final Uploader uploader;
    public final TransportContext event;
    public final int attempt;

    public RetryUploadTask(Uploader uploader, TransportContext event, int attempt) {
        this.uploader = uploader;
        this.event = event;
        this.attempt = attempt;
    }

    @Override
    public Object execute() {
        uploader.workScheduler.schedule(event, attempt + 1);
        return null;
    }
}
