/*
 * Runs one of five small actions on an untyped target, chosen by kind. It can advance a DraviTia
 * profile, show the empty dating-pool view, hide the chat add-photo button, run a guarded action
 * on a WebSocketFactory, or check a STOMP heartbeat. The target must match the type that its
 * branch casts to. The heartbeat branch compares the last server heartbeat time with a point three
 * server intervals back. It then either reports a failure to the listener or moves the stored time
 * forward.
 */
package app.callback;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dorredor.faceting.R;
import com.dorredor.faceting.chatting.ChattingActivity;
import com.dorredor.faceting.draviTia.DraviTiaActivity;

import app.melvavex.DraviTiaFragment;
import ua.naiksoftware.stomp.HeartBeatTask;

/** Runs follow-up work once the related callback or queued operation has finished. */
public final class UiTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public UiTaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                DraviTiaFragment fragment = (DraviTiaFragment) this.target;
                fragment.advanceProfile(false);
                return;
            }
            case 2: {
                DraviTiaActivity activity = (DraviTiaActivity) this.target;
                RelativeLayout emptyView = (RelativeLayout) activity.findCachedView(R.id.dating_pool_empty_view);

                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            case 1: {
                ChattingActivity activity = (ChattingActivity) this.target;
                Button addPhotoButton = (Button) activity.findCachedView(R.id.chatting_add_photo);

                addPhotoButton.setVisibility(View.GONE);
                return;
            }
            case 0: {
                WebSocketFactory factory = (WebSocketFactory) this.target;
                // The work is handed to the factory's guard as a GuardedAction of kind 1 instead
                // of being run directly.
                factory.guard.execute(new GuardedAction(factory, 1));
                return;
            }
            default: {
                HeartBeatTask heartbeatMonitor = (HeartBeatTask) this.target;

                // A server interval of 0 or less turns the check off entirely.
                if (heartbeatMonitor.serverHeartbeat > 0) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // The server counts as silent after missing three intervals.
                    long deadline = currentTimeMillis - heartbeatMonitor.serverHeartbeat * 3;

                    // The check runs three intervals after the last frame, so a timestamp at the
                    // deadline already means that nothing came since.
                    if (heartbeatMonitor.lastServerHeartBeat <= deadline) {
                        // Continuing that example, a last heartbeat at 70000 counts as a failure
                        // and one at 75000 passes. The log line carries both timestamps for
                        // comparison.
                        String message = new StringBuilder("It's a sad day ;( Server didn't send heart-beat on time. Last received at '")
                                .append(heartbeatMonitor.lastServerHeartBeat)
                                .append("' and now is '")
                                .append(currentTimeMillis)
                                .append("'")
                                .toString();
                        Log.d("HeartBeatTask", message);

                        HeartBeatTask.FailedListener heartbeatListener = heartbeatMonitor.failedListener;
                        // With no listener the miss is only logged.
                        if (heartbeatListener != null) {
                            heartbeatListener.onServerHeartBeatFailed();
                        }
                    } else {
                        Log.d("HeartBeatTask", "We were checking and server sent heart-beat on time. So well-behaved :)");
                        // On a pass the stored time moves to now, so the next check measures from
                        // this check and not from the heartbeat itself.
                        heartbeatMonitor.lastServerHeartBeat = System.currentTimeMillis();
                    }
                }
                return;
            }
        }
    }
}
