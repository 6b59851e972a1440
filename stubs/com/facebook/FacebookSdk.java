/* Stand-in for the Facebook SDK (see AccessToken.java): holds the application context that the SDK's helpers work in. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Null until sdkInitialize runs in this stub, where the SDK throws
     * FacebookSdkNotInitializedException instead.
     */
    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
