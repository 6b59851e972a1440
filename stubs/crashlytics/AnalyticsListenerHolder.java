/* Stand-in for Firebase Crashlytics' analytics listener, under the name the merged library code uses (not served here): an event becomes a breadcrumb for the receiver. */
package crashlytics;

import android.os.Bundle;

import analytics.AnalyticsConnector;
import components.EventReceiver;
import listeners.ListenerAdapter;

public class AnalyticsListenerHolder implements AnalyticsConnector.AnalyticsConnectorListener {
    public EventReceiver breadcrumbReceiver;
    public ListenerAdapter eventReceiver;

    @Override
    public void onMessageTriggered(int id, Bundle extras) {
        String name = extras.getString("name");
        if (name != null) {
            onEvent(name, extras.getBundle("params"));
        }
    }

    public void onEvent(String name, Bundle params) {
        EventReceiver receiver = breadcrumbReceiver;
        if (receiver != null) {
            receiver.onBreadcrumb("$A$:" + name + (params != null ? params.toString() : ""));
        }
    }
}
