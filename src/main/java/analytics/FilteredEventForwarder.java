/*
 * Forwards only measurement events whose name is in the owning EventFilter's allowedEvents,
 * sending the public name under the "events" key with code 2 and leaving out the params and
 * timestamp.
 */
package analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.HashSet;

public final class FilteredEventForwarder implements AppMeasurementSdk.OnEventListener {
    public final EventFilter filter;

    @Override
    public final void onEvent(String origin, String name, Bundle params, long timestamp) {
        // Names not in the set are dropped here, so an empty set forwards nothing.
        if (!this.filter.allowedEvents.contains(name)) {
            return;
        }
        Bundle message = new Bundle();
        HashSet hashSet = EventLists.excludedEvents;
        String eventName = EventLists.publicName(name);
        // The raw name is used when it has no public name.
        if (eventName == null) {
            eventName = name;
        }
        message.putString("events", eventName);
        (this.filter.bridge).onMessageTriggered(2, message);
    }

    public FilteredEventForwarder(EventFilter eventFilter) {
        this.filter = eventFilter;
    }
}
