/* Stand-in for Firebase Crashlytics' blocking event logger (merged into this app by its minifier; not served here): sends events through the logger it wraps, without waiting for them to come back. */
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public class BlockingAnalyticsEventLogger implements AnalyticsEventReceiver, AnalyticsEventLogger {
    public final CrashlyticsOriginAnalyticsEventLogger logger;

    public BlockingAnalyticsEventLogger(CrashlyticsOriginAnalyticsEventLogger logger) {
        this.logger = logger;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        // Crashlytics' version waits here, up to its timeout, until onEvent receives _ae.
        logger.logEvent(name, params);
    }

    /** Nothing waits for a logged event to come back here, so it needs no answer. */
    @Override
    public void onEvent(String name, Bundle params) {
    }
}
