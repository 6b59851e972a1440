package app.callback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.callback.q;

import java.util.Objects;

public final class ConnectivityRetryRunnable implements Runnable {

    public final q uploader;
    public final w4.q event;
    public final int attempt;
    public final Runnable onComplete;

    public ConnectivityRetryRunnable(final q uploader, w4.q event, int attempt, Runnable onComplete) {
        this.uploader = uploader;
        this.event = event;
        this.attempt = attempt;
        this.onComplete = onComplete;
    }

    @Override
    public void run() {
        final q uploader = this.uploader;
        final w4.q event = this.event;
        final int attempt = this.attempt;
        final Runnable onComplete = this.onComplete;

        Objects.requireNonNull(uploader);

        try {
            final e5.d_2 eventStore = uploader.c;
            Objects.requireNonNull(eventStore);
            // ResultHandler is submitted through uploader.f before connectivity is checked.
            uploader.f.h(
                    new ResultHandler(eventStore, 0)
            );

            final ConnectivityManager cm = (ConnectivityManager) uploader.a.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            // With no active network, or one that is not connected, the event goes to
            // RetryUploadTask, which passes attempt + 1 to uploader.d.b, instead of uploader.a.
            if (networkInfo != null && networkInfo.isConnected()) {
                uploader.a(event, attempt);
            } else {
                uploader.f.h(new RetryUploadTask(uploader, event, attempt));
            }
        } catch (f5.a_2 e) {
            // Same attempt + 1 call as in RetryUploadTask.
            uploader.d.b(event, attempt + 1);
        } finally {
            // onComplete runs on every path, including exceptions other than f5.a_2, which still
            // propagate afterwards.
            onComplete.run();
        }
    }
}
