/*
 * Holds the clock and the per-priority settings that the library's scheduler reads through
 * getClock and getValues, and rejects null for either. equals, hashCode and toString use only
 * these two values.
 */
package app.callback;

import com.google.android.datatransport.runtime.time.Clock;

import com.google.android.datatransport.Priority;

import java.util.Map;
import java.util.Objects;

public final class SchedulerConfig extends com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig {

    public final Clock clock;
    public final Map<Priority, ConfigValue> values;

    /**
     * A null argument fails at once with NullPointerException carrying "Null clock" or "Null
     * values".
     */
    public SchedulerConfig(Clock clock, Map<Priority, ConfigValue> values) {
        Objects.requireNonNull(clock, "Null clock");
        this.clock = clock;
        Objects.requireNonNull(values, "Null values");
        this.values = values;
    }

    @Override
    public final Clock getClock() {
        return this.clock;
    }

    @Override
    public final Map<Priority, ConfigValue> getValues() {
        return this.values;
    }

    /**
     * Any library SchedulerConfig with an equal clock and values counts as equal, not only this
     * class. hashCode uses the same two values, so equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (o == this) {
            return true;
        } else {
            // The other object is read through getClock and getValues, so any subclass is compared
            // by its accessors rather than by its fields.
            if (o instanceof com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig) {
                com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig other = (com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig) o;
                if (this.clock.equals(other.getClock()) && this.values.equals(other.getValues())) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
            return result;
        }
    }

    @Override
    public int hashCode() {
        int clockHash = this.clock.hashCode();
        // * binds tighter than ^, so the clock hash is mixed and multiplied before the map's hash
        // is XORed in; the product wraps on int overflow.
        return (clockHash ^ 1000003) * 1000003 ^ this.values.hashCode();
    }

    @Override
    public String toString() {
        // The output looks like SchedulerConfig{clock=..., values=...}, with each part in its own
        // toString form.
        StringBuilder builder = new StringBuilder();
        builder.append("SchedulerConfig{clock=");
        builder.append(this.clock);
        builder.append(", values=");
        builder.append(this.values);
        builder.append("}");
        return builder.toString();
    }
}
