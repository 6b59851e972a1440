/*
 * Connects a measurement SDK to a connector listener by registering an EventForwarder that reports
 * back through bridge.
 */
package analytics;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.analytics.connector.AnalyticsConnector;

public final class EventRegistrar {
    public final AnalyticsConnector.AnalyticsConnectorListener bridge;

    public EventRegistrar(AppMeasurementSdk measurementSdk, AnalyticsConnector.AnalyticsConnectorListener listener) {
        this.bridge = listener;
        // bridge is set first because the forwarder reads it.
        measurementSdk.registerOnMeasurementEventListener(new EventForwarder(this));
    }
}
