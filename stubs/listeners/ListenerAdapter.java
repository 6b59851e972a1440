/* Stand-in for Firebase Crashlytics' analytics event forwarder, under the name the merged library code uses (not served here): sends events through the logger. */
package listeners;

import android.os.Bundle;

import analyticslog.AnalyticsEventLogger;

public class ListenerAdapter {
    public final AnalyticsEventLogger logger;

    public ListenerAdapter(AnalyticsEventLogger logger) {
        this.logger = logger;
    }

    public void logEvent(String name, Bundle params) {
        logger.logEvent(name, params);
    }
}
