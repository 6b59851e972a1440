/*
 * Relays measurement events to the connector listener of its EventRegistrar as a Bundle with name,
 * timestampInMillis and params, skipping events with no origin, with the "crash" origin, or named
 * in EventLists.excludedEvents.
 */
package analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class EventForwarder implements AppMeasurementSdk.OnEventListener {
    public final EventRegistrar owner;

    @Override
    public final void onEvent(String origin, String name, Bundle params, long timestamp) {
        // The null check comes first so equals is never called on a null origin.
        if (origin != null && !origin.equals("crash") && !EventLists.excludedEvents.contains(name)) {
            Bundle message = new Bundle();
            message.putString("name", name);
            message.putLong("timestampInMillis", timestamp);
            message.putBundle("params", params);
            this.owner.bridge.onMessageTriggered(3, message);
        }
    }

    public EventForwarder(EventRegistrar eventRegistrar) {
        this.owner = eventRegistrar;
    }
}
