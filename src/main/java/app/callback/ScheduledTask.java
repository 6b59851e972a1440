package app.callback;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import app.callback.q;

public final class ScheduledTask implements SynchronizationGuard.CriticalSection {
    public final q owner;
    public final w4.q key;
    public final long delayMs;

    public ScheduledTask(q owner, w4.q key, long delayMs) {
        this.owner = owner;
        this.key = key;
        this.delayMs = delayMs;
    }

    /**
     * Reads owner.g.a() at call time, so delayMs counts from then: a time of 1000 with delayMs 500
     * passes 1500.
     */
    @Override
    public final Object execute() {
        q owner = this.owner;
        w4.q key = this.key;
        long delayMs = this.delayMs;
        // Reschedule the key relative to the owner's current time.
        owner.c.S(key, owner.g.a() + delayMs);
        return null;
    }
}
