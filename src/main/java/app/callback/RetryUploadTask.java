package app.callback;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import com.google.android.datatransport.runtime.TransportContext;

public final class RetryUploadTask implements SynchronizationGuard.CriticalSection {

    public final Repository uploader;
    public final TransportContext event;
    public final int attempt;

    public RetryUploadTask(Repository uploader, TransportContext event, int attempt) {
        this.uploader = uploader;
        this.event = event;
        this.attempt = attempt;
    }

    @Override
    public Object execute() {
        // Passes the next attempt number, e.g. attempt 2 becomes 3. Always returns null.
        uploader.service.schedule(event, attempt + 1);
        return null;
    }
}
