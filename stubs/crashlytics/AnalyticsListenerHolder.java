/* Stand-in for Firebase Crashlytics' analytics listener, under the name the merged library code uses (not served here): hands each logged event to the breadcrumb receiver. */
package crashlytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;

import analytics.AnalyticsConnector;
import listeners.ListenerAdapter;

public class AnalyticsListenerHolder implements AnalyticsConnector.AnalyticsConnectorListener {
    public AnalyticsEventReceiver breadcrumbReceiver;
    public ListenerAdapter eventReceiver;

    @Override
    public void onMessageTriggered(int id, Bundle extras) {
        String name = extras.getString("name");
        AnalyticsEventReceiver receiver = breadcrumbReceiver;
        if (name != null && receiver != null) {
            Bundle params = extras.getBundle("params");
            receiver.onEvent(name, params != null ? params : new Bundle());
        }
    }
}
