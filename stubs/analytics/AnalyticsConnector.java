/* Stand-in for Firebase Analytics' connector, under the name the merged library code uses (not served here): origins register one listener each for analytics events. */
package analytics;

import java.util.HashMap;
import java.util.Map;

import crashlytics.AnalyticsListenerHolder;

public class AnalyticsConnector {
    /** A registration, to be unregistered later. */
    public interface Handle {
        void unregister();
    }

    public final Map<String, AnalyticsListenerHolder> listeners = new HashMap<>();

    /** Null when the origin already has a listener. */
    public synchronized Handle registerListener(String origin, AnalyticsListenerHolder listener) {
        if (listeners.containsKey(origin)) {
            return null;
        }
        listeners.put(origin, listener);
        return () -> {
            synchronized (AnalyticsConnector.this) {
                listeners.remove(origin);
            }
        };
    }

    /** Hands an event of the origin to its listener. */
    public synchronized void logEvent(String origin, String name, android.os.Bundle params) {
        AnalyticsListenerHolder listener = listeners.get(origin);
        if (listener != null) {
            listener.onEvent(name, params);
        }
    }
}
