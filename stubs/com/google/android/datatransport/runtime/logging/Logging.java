/* Stand-in for Google datatransport's Logging (merged into this app by its minifier; not served here): logs under "TransportRuntime." and the caller's tag. */
package com.google.android.datatransport.runtime.logging;

import android.util.Log;

public final class Logging {
    private Logging() {
    }

    public static void i(String tag, String message, Object arg) {
        // Skips the library's isLoggable check and pre-26 tag shortening.
        Log.i("TransportRuntime." + tag, String.format(message, arg));
    }

    public static void d(String tag, String message, Object arg) {
        Log.d("TransportRuntime." + tag, String.format(message, arg));
    }

    public static void e(String tag, String message, Throwable e) {
        Log.e("TransportRuntime." + tag, message, e);
    }
}
