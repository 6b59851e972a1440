/* Stand-in for Firebase Crashlytics' logger (merged into this app by its minifier; not served here): writes to the Android log. */
package com.google.firebase.crashlytics.internal;

import android.util.Log;

public final class Logger {
    private static final Logger DEFAULT_LOGGER = new Logger();

    public static Logger getLogger() {
        return DEFAULT_LOGGER;
    }

    public void d(String text) {
        // Logs unconditionally; Crashlytics first checks Log.isLoggable.
        Log.d("FirebaseCrashlytics", text);
    }

    public void w(String text, Throwable throwable) {
        Log.w("FirebaseCrashlytics", text, throwable);
    }
}
