package app.callback;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

import java.util.Objects;

public final class ConnectivityRetryRunnable implements Runnable {

    public final Uploader uploader;
    public final TransportContext event;
    public final int attempt;
    public final Runnable onComplete;

    public ConnectivityRetryRunnable(final Uploader uploader, TransportContext event, int attempt, Runnable onComplete) {
        this.uploader = uploader;
        this.event = event;
        this.attempt = attempt;
        this.onComplete = onComplete;
    }

    @Override
    public void run() {
        Objects.requireNonNull(uploader);

        try {
            final EventStore eventStore = uploader.eventStore;
            Objects.requireNonNull(eventStore);
            // The store's clean-up runs under the uploader's guard before connectivity is checked.
            uploader.guard.runCriticalSection(
                    new ResultHandler(eventStore, 0)
            );

            final ConnectivityManager cm = (ConnectivityManager) uploader.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            // With no active network, or one that is not connected, the event goes to
            // RetryUploadTask, which reschedules it with attempt + 1, instead of being uploaded.
            if (networkInfo != null && networkInfo.isConnected()) {
                uploader.logAndUpdateState(event, attempt);
            } else {
                uploader.guard.runCriticalSection(new RetryUploadTask(uploader, event, attempt));
            }
        } catch (SynchronizationException e) {
            // Same attempt + 1 call as in RetryUploadTask.
            uploader.workScheduler.schedule(event, attempt + 1);
        } finally {
            // onComplete runs on every path, including exceptions other than SynchronizationException, which still
            // propagate afterwards.
            onComplete.run();
        }
    }
}
