package app.callback;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import com.google.android.datatransport.runtime.TransportContext;

public final class PersistEventsTask implements SynchronizationGuard.CriticalSection {

    public final Repository uploader;
    public final Iterable events;
    public final TransportContext context;
    public final long nextRunTime;

    public PersistEventsTask(Repository uploader, Iterable events, TransportContext context, long nextRunTime) {
        this.uploader = uploader;
        this.events = events;
        this.context = context;
        this.nextRunTime = nextRunTime;
    }

    @Override
    public Object execute() {
        uploader.cache.recordFailure(events);
        // nextRunTime is an offset added to the uploader's clock, e.g. 1000 + 500 stores 1500. The
        // events are recorded as failed first.
        uploader.cache.recordNextCallTime(context, uploader.clock.getTime() + nextRunTime);
        return null;
    }
}
