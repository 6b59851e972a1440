/* Stand-in for Google datatransport (merged into this app by its minifier; not served here): the upload scheduler's settings per priority. */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import com.google.android.datatransport.runtime.time.Clock;

import java.util.Map;

import com.google.android.datatransport.Priority;

public abstract class SchedulerConfig {
    /** One priority's retry settings. */
    public abstract static class ConfigValue {
    }

    public abstract Clock getClock();

    public abstract Map<Priority, ConfigValue> getValues();
}
