/* Stand-in for Google datatransport (merged into this app by its minifier; not served here): schedules the upload of a context's events. */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import com.google.android.datatransport.runtime.TransportContext;

public interface WorkScheduler {
    void schedule(TransportContext transportContext, int attemptNumber);
}
