package app.callback;

public final class AlarmRunnable implements Runnable {

    /**
     * Single shared instance: the alarm receiver's upload-finished callback, which does nothing.
     */
    public static final AlarmRunnable INSTANCE = new AlarmRunnable();

    @Override
    public void run() {
        // Nothing is left to do once the alarm's upload has run.
    }

}
