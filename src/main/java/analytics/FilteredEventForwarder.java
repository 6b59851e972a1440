package analytics;

import android.os.Bundle;

import java.util.HashSet;

public final class FilteredEventForwarder implements w6.a_2.a_3 {
    public final EventFilter filter;

    @Override
    public final void a(String origin, String name, Bundle params, long timestamp) {
        // Names not in the filter's set are dropped. The set starts empty, so nothing passes until
        // names are added.
        if (!this.filter.allowedEvents.contains(name)) {
            return;
        }
        Bundle message = new Bundle();
        HashSet hashSet = EventLists.excludedEvents;
        String eventName = f4.a_2.h(name);
        // The raw name is used when h() returns null.
        if (eventName == null) {
            eventName = name;
        }
        message.putString("events", eventName);
        ((t8.b_2) this.filter.bridge).a(2, message);
    }

    public FilteredEventForwarder(EventFilter eventFilter) {
        this.filter = eventFilter;
    }
}
