/*
 * Holds the set of event names that FilteredEventForwarder lets through and the connector listener
 * it reports to; constructing one registers that forwarder with the measurement SDK.
 */
package analytics;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.analytics.connector.AnalyticsConnector;

import java.util.HashSet;

public final class EventFilter {
    public final HashSet allowedEvents;
    public final AnalyticsConnector.AnalyticsConnectorListener bridge;

    public EventFilter(AppMeasurementSdk measurementSdk, AnalyticsConnector.AnalyticsConnectorListener listener) {
        this.bridge = listener;
        measurementSdk.registerOnMeasurementEventListener(new FilteredEventForwarder(this));
        this.allowedEvents = new HashSet<>();
    }
}
