/* Stand-in for Firebase Crashlytics (merged into this app by its minifier; not served here): receives the analytics events Crashlytics listens to. */
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public interface AnalyticsEventReceiver {
    void onEvent(String name, Bundle params);
}
