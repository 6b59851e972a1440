/* Stand-in for Firebase Analytics' connector (its internals merged into this app by its minifier; not served here): origins register one listener each, and the connector's own registrars (EventRegistrar, EventFilter) pass the measurement SDK's events on to it. */
package com.google.firebase.analytics.connector;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.HashMap;
import java.util.Map;

import analytics.EventFilter;
import analytics.EventRegistrar;

public class AnalyticsConnector {
    /** A registration, to be unregistered later. */
    public interface AnalyticsConnectorHandle {
        void unregister();
    }

    /** Receives the connector's messages: 2 for a watched event, 3 for a logged event. */
    public interface AnalyticsConnectorListener {
        void onMessageTriggered(int id, Bundle extras);
    }

    public final AppMeasurementSdk measurementSdk = new AppMeasurementSdk();
    public final Map<String, Object> registrars = new HashMap<>();

    /** Null when the origin is unknown or already has a listener. */
    public synchronized AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin, AnalyticsConnectorListener listener) {
        if (registrars.containsKey(origin)) {
            return null;
        }
        Object registrar;
        if ("fiam".equals(origin)) {
            registrar = new EventFilter(measurementSdk, listener);
        } else if ("crash".equals(origin) || "clx".equals(origin)) {
            registrar = new EventRegistrar(measurementSdk, listener);
        } else {
            return null;
        }
        registrars.put(origin, registrar);
        return () -> {
            synchronized (AnalyticsConnector.this) {
                registrars.remove(origin);
            }
        };
    }

    public void logEvent(String origin, String name, Bundle params) {
        // Every event is passed on here; Firebase's connector first drops events whose origin is
        // unknown or whose name or params its rules reject.
        measurementSdk.logEvent(origin, name, params);
    }
}
