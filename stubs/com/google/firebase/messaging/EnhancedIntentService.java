/*
 * Stand-in for Firebase Cloud Messaging's intent service base (see FirebaseMessaging.java): each
 * intent is handled, then marked finished, which stops the service once none is left.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class EnhancedIntentService extends Service {
    private int runningIntents;

    public abstract void handleIntent(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            runningIntents++;
        }
        // Runs on the thread that started the service, unlike the real base class, which handles
        // each intent on a background executor.
        handleIntent(intent);
        finishIntent(intent);
        return START_NOT_STICKY;
    }

    public void finishIntent(Intent intent) {
        synchronized (this) {
            runningIntents--;
            if (runningIntents == 0) {
                stopSelf();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
