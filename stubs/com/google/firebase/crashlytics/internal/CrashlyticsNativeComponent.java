/* Stand-in for Firebase Crashlytics (merged into this app by its minifier; not served here): the native crash component. */
package com.google.firebase.crashlytics.internal;

public interface CrashlyticsNativeComponent {
    boolean hasCrashDataForSession(String sessionId);
}
