package app.callback;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import app.callback.q;

public final class PersistEventsTask implements SynchronizationGuard.CriticalSection {

    public final q uploader;
    public final Iterable events;
    public final w4.q context;
    public final long nextRunTime;

    public PersistEventsTask(q uploader, Iterable events, w4.q context, long nextRunTime) {
        this.uploader = uploader;
        this.events = events;
        this.context = context;
        this.nextRunTime = nextRunTime;
    }

    @Override
    public Object execute() {
        final q uploader = this.uploader;
        final Iterable events = this.events;
        final w4.q context = this.context;
        final long nextRunTime = this.nextRunTime;
        uploader.c.U(events);
        // nextRunTime is an offset added to uploader.g.a(), e.g. 1000 + 500 stores 1500. The
        // events are passed to U first.
        uploader.c.S(context, uploader.g.a() + nextRunTime);
        return null;
    }
}
