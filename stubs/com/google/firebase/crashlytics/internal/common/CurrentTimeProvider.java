/* Stand-in for Firebase Crashlytics (merged into this app by its minifier; not served here): the clock the settings are dated by. */
package com.google.firebase.crashlytics.internal.common;

public interface CurrentTimeProvider {
    long getCurrentTimeMillis();
}
