package app.callback;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import com.google.android.datatransport.runtime.TransportContext;

public final class ScheduledTask implements SynchronizationGuard.CriticalSection {
    public final Uploader owner;
    public final TransportContext key;
    public final long delayMs;

    public ScheduledTask(Uploader owner, TransportContext key, long delayMs) {
        this.owner = owner;
        this.key = key;
        this.delayMs = delayMs;
    }

    /**
     * Reads the owner's clock at call time, so delayMs counts from then: a time of 1000 with delayMs
     * 500 passes 1500.
     */
    @Override
    public final Object execute() {
        // Reschedule the key relative to the owner's current time.
        owner.eventStore.recordNextCallTime(key, owner.clock.getTime() + delayMs);
        return null;
    }
}
