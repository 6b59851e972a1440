/* Stand-in for Firebase Crashlytics' analytics listener (merged into this app by its minifier; not served here): hands each logged event to the breadcrumb receiver. */
package com.google.firebase.crashlytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;

import com.google.firebase.analytics.connector.AnalyticsConnector;

public class CrashlyticsAnalyticsListener implements AnalyticsConnector.AnalyticsConnectorListener {
    public AnalyticsEventReceiver breadcrumbEventReceiver;
    public AnalyticsEventReceiver crashlyticsOriginEventReceiver;

    @Override
    public void onMessageTriggered(int id, Bundle extras) {
        String name = extras.getString("name");
        // Always the breadcrumb receiver; Crashlytics routes events whose _o param is clx to
        // crashlyticsOriginEventReceiver.
        AnalyticsEventReceiver receiver = breadcrumbEventReceiver;
        if (name != null && receiver != null) {
            Bundle params = extras.getBundle("params");
            receiver.onEvent(name, params != null ? params : new Bundle());
        }
    }
}
