package app.callback;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import app.callback.q;

public final class RetryUploadTask implements SynchronizationGuard.CriticalSection {

    public final q uploader;
    public final w4.q event;
    public final int attempt;

    public RetryUploadTask(q uploader, w4.q event, int attempt) {
        this.uploader = uploader;
        this.event = event;
        this.attempt = attempt;
    }

    @Override
    public Object execute() {
        final q uploader = this.uploader;
        final w4.q event = this.event;
        final int attempt = this.attempt;
        // Passes the next attempt number, e.g. attempt 2 becomes 3. Always returns null.
        uploader.d.b(event, attempt + 1);
        return null;
    }
}
