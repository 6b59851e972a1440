/* Stand-in for Google Analytics' measurement internals (a Google service, not rebuilt; its own class names are obfuscated): a flag kept in Google services' settings under its name. */
package com.google.android.gms.measurement.internal;

import android.content.Context;

public final class GservicesFlag {
    /** The app context the flags are read in; the measurement service sets it when it starts. */
    public static Context context;

    public final String name;

    public GservicesFlag(String name) {
        this.name = name;
    }
}
