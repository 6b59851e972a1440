/* Stand-in for Firebase Crashlytics' analytics event logger, under the name the merged library code uses (not served here): logs events through the connector under the "clx" origin. */
package analyticslog;

import android.os.Bundle;

import analytics.AnalyticsConnector;

public class AnalyticsEventLogger {
    public final AnalyticsConnector connector;

    public AnalyticsEventLogger(AnalyticsConnector connector) {
        this.connector = connector;
    }

    public void logEvent(String name, Bundle params) {
        connector.logEvent("clx", name, params);
    }
}
