/* Stand-in for Google datatransport (merged into this app by its minifier; not served here): the factory of the event clock: wall-clock time. */
package com.google.android.datatransport.runtime.time;

import javax.inject.Provider;

public final class TimeModule_EventClockFactory implements Provider<Clock> {
    public static final class InstanceHolder {
        public static final TimeModule_EventClockFactory INSTANCE = new TimeModule_EventClockFactory();
    }

    @Override
    public Clock get() {
        return System::currentTimeMillis;
    }
}
