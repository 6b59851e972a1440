package analytics;

import java.util.HashSet;

public final class EventFilter {
    public final HashSet allowedEvents;
    public final q8.a_2.b_2 bridge;

    public EventFilter(w6.a_2 measurementSdk, q8.a_2.b_2 listener) {
        this.bridge = listener;
        // The forwarder reads allowedEvents through this instance, so later changes apply.
        measurementSdk.a(new FilteredEventForwarder(this));
        this.allowedEvents = new HashSet<>();
    }
}
