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
        final Repository uploader = this.uploader;
        final Iterable events = this.events;
        final TransportContext context = this.context;
        final long nextRunTime = this.nextRunTime;
        uploader.cache.recordFailure(events);
        // nextRunTime is an offset added to uploader.g.a(), e.g. 1000 + 500 stores 1500. The
        // events are passed to U first.
        uploader.cache.recordNextCallTime(context, uploader.clock.getTime() + nextRunTime);
        return null;
    }
}
