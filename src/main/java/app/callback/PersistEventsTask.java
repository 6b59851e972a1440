/*
 * Critical section that marks a batch of events as failed and then stores when their transport
 * context may next be called.
 */
package app.callback;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import com.google.android.datatransport.runtime.TransportContext;

public final class PersistEventsTask implements SynchronizationGuard.CriticalSection {

    public final Uploader uploader;
    public final Iterable events;
    public final TransportContext context;
    public final long nextRunTime;

    public PersistEventsTask(Uploader uploader, Iterable events, TransportContext context, long nextRunTime) {
        this.uploader = uploader;
        this.events = events;
        this.context = context;
        this.nextRunTime = nextRunTime;
    }

    @Override
    public Object execute() {
        // Both store writes happen inside this one section, so the guard that runs it covers them
        // both; execute returns null because the section has no result.
        uploader.eventStore.recordFailure(events);
        // nextRunTime is an offset added to the uploader's clock, e.g. 1000 + 500 stores 1500. The
        // events are recorded as failed first.
        uploader.eventStore.recordNextCallTime(context, uploader.clock.getTime() + nextRunTime);
        return null;
    }
}
