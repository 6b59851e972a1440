/* Stand-in for Firebase Crashlytics' deferred analytics proxy, under the name the merged library code uses (not served here): keeps breadcrumb listeners until analytics arrives. */
package crashlytics;

import java.util.ArrayList;

import breadcrumbs.AnalyticsEventListener;
import components.EventReceiver;
import listeners.ListenerAdapter;

public class AnalyticsBridge {
    public final ArrayList<AnalyticsEventListener> listeners = new ArrayList<>();
    public EventReceiver breadcrumbSource;
    public ListenerAdapter eventLogger;
}
