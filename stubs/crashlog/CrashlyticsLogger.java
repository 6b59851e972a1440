/* Stand-in for Firebase Crashlytics' logger, under the name the merged library code uses (not served here). */
package crashlog;

import android.util.Log;

public final class CrashlyticsLogger {
    public static final CrashlyticsLogger DEFAULT = new CrashlyticsLogger();

    public void debug(String text) {
        Log.d("FirebaseCrashlytics", text);
    }

    public void warn(String text, Throwable throwable) {
        Log.w("FirebaseCrashlytics", text, throwable);
    }
}
