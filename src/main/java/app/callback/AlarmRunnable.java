package app.callback;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

public final class AlarmRunnable implements Runnable {

    /**
     * Single shared instance. run only reads a static field of the receiver class.
     */
    public static final AlarmRunnable INSTANCE = new AlarmRunnable();

    @Override
    public void run() {
        int receiverValue = AlarmManagerSchedulerBroadcastReceiver.a;
    }

}
