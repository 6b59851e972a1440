/* Stand-in for Firebase Crashlytics' breadcrumb receiver, under the name the merged library code uses (not served here): hands each breadcrumb to the registered listeners. */
package components;

import java.util.ArrayList;
import java.util.List;

import breadcrumbs.AnalyticsEventListener;

public class EventReceiver {
    public final int kind;
    public final List<AnalyticsEventListener> listeners = new ArrayList<>();

    public EventReceiver(int kind, List<AnalyticsEventListener> initial) {
        this.kind = kind;
        if (initial != null) {
            listeners.addAll(initial);
        }
    }

    public synchronized void register(AnalyticsEventListener listener) {
        listeners.add(listener);
    }

    public synchronized void onBreadcrumb(String breadcrumb) {
        for (AnalyticsEventListener listener : listeners) {
            listener.onBreadcrumb(breadcrumb);
        }
    }
}
