/* Stand-in for datatransport's Logging, under the name the merged library code uses (not served here). */
package logging;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void info(String format, Object argument) {
        Log.i("TransportRuntime", String.format(format, argument));
    }

    public static void debug(String tag, String format, Object argument) {
        Log.d("TransportRuntime." + tag, String.format(format, argument));
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e("TransportRuntime." + tag, message, error);
    }
}
