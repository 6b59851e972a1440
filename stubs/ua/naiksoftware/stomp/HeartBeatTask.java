/*
 * Stand-in for the STOMP client library (not served): heart-beats both ways. The client pings
 * the server every clientHeartbeat ms, and the server counts as gone after three silent
 * serverHeartbeat intervals. The ping and the check are the app's merged TaskRunner and
 * UiTaskRunnable, the frame filter its merged ResultHandler.
 */
package ua.naiksoftware.stomp;

import app.callback.UiTaskRunnable;
import app.callbacks.TaskRunner;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class HeartBeatTask {
    /** Told when the server missed its heart-beats. */
    public interface FailedListener {
        void onServerHeartBeatFailed();
    }

    /** The holder of the client that pings go to. */
    public final Object sendCallback;
    public final FailedListener failedListener;
    public Scheduler scheduler;
    public int serverHeartbeat;
    public int clientHeartbeat;
    public int serverHeartbeatNew;
    public int clientHeartbeatNew;
    public volatile long lastServerHeartBeat;
    public Disposable clientSendHeartBeatTask;
    private Disposable serverCheckHeartBeatTask;

    public HeartBeatTask(Object sendCallback, FailedListener failedListener) {
        this.sendCallback = sendCallback;
        this.failedListener = failedListener;
    }

    public void scheduleClientHeartBeat() {
        if (clientHeartbeat > 0 && scheduler != null) {
            clientSendHeartBeatTask = scheduler.scheduleDirect(new TaskRunner(this, 4), clientHeartbeat, TimeUnit.MILLISECONDS);
        }
    }

    public void scheduleServerHeartBeatCheck() {
        if (serverHeartbeat > 0 && scheduler != null) {
            serverCheckHeartBeatTask = scheduler.scheduleDirect(new UiTaskRunnable(this, 4), serverHeartbeat * 3L, TimeUnit.MILLISECONDS);
        }
    }

    /** A frame came from the server: the silence count starts again. */
    public void abortServerHeartBeatCheck() {
        lastServerHeartBeat = System.currentTimeMillis();
        if (serverCheckHeartBeatTask != null) {
            serverCheckHeartBeatTask.dispose();
        }
        scheduleServerHeartBeatCheck();
    }

    public void shutdown() {
        if (clientSendHeartBeatTask != null) {
            clientSendHeartBeatTask.dispose();
        }
        if (serverCheckHeartBeatTask != null) {
            serverCheckHeartBeatTask.dispose();
        }
        lastServerHeartBeat = 0;
    }
}
