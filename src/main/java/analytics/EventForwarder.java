package analytics;

import android.os.Bundle;

public final class EventForwarder implements w6.a_2.a_3 {
    public final EventRegistrar owner;

    @Override
    public final void a(String origin, String name, Bundle params, long timestamp) {
        // Events with no origin, from the "crash" origin, or with a name in excludedEvents are
        // skipped. The rest go out as message 3.
        if (origin != null && !origin.equals("crash") && !EventLists.excludedEvents.contains(name)) {
            Bundle message = new Bundle();
            message.putString("name", name);
            message.putLong("timestampInMillis", timestamp);
            message.putBundle("params", params);
            ((t8.b_2) this.owner.bridge).a(3, message);
        }
    }

    public EventForwarder(EventRegistrar eventRegistrar) {
        this.owner = eventRegistrar;
    }
}
