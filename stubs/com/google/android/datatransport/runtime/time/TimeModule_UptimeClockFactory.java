/* Stand-in for Google datatransport (merged into this app by its minifier; not served here): the factory of the uptime clock: time since boot. */
package com.google.android.datatransport.runtime.time;

import android.os.SystemClock;

import javax.inject.Provider;

public final class TimeModule_UptimeClockFactory implements Provider<Clock> {
    public static final class InstanceHolder {
        public static final TimeModule_UptimeClockFactory INSTANCE = new TimeModule_UptimeClockFactory();
    }

    @Override
    public Clock get() {
        return SystemClock::elapsedRealtime;
    }
}
