/* Stand-in for Google Analytics' measurement SDK (a Google service, not rebuilt): events logged here reach the registered listeners on this device. */
package com.google.android.gms.measurement.api;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppMeasurementSdk {
    public interface OnEventListener {
        void onEvent(String origin, String name, Bundle params, long timestamp);
    }

    private final List<OnEventListener> listeners = new ArrayList<>();

    public synchronized void registerOnMeasurementEventListener(OnEventListener listener) {
        listeners.add(listener);
    }

    public void logEvent(String origin, String name, Bundle params) {
        List<OnEventListener> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        long timestamp = System.currentTimeMillis();
        // Listeners run on the caller's thread before logEvent returns; the real SDK logs
        // asynchronously.
        for (OnEventListener listener : current) {
            listener.onEvent(origin, name, params, timestamp);
        }
    }
}
