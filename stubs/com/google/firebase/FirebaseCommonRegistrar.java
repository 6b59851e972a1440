/* Stand-in for Firebase's common registrar (merged into this app by its minifier; not served here): the library-version values it reports. */
package com.google.firebase;

import android.content.Context;
import android.os.Build;

public final class FirebaseCommonRegistrar {
    private FirebaseCommonRegistrar() {
    }

    /** Slashes would break the user-agent format, so they become underscores. */
    public static String safeValue(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }

    public static String deviceName(Context context) {
        return safeValue(Build.DEVICE != null ? Build.DEVICE : "");
    }
}
