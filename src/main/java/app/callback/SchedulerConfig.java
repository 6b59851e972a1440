package app.callback;

import app.callback.f_2;

import java.util.Map;
import java.util.Objects;

public final class SchedulerConfig extends f_2 {

    public final g5.a_2 clock;
    public final Map<t4.d_2, f_2.a_2> values;

    /**
     * Both arguments must be non-null. A null throws NullPointerException with "Null clock" or
     * "Null values".
     */
    public SchedulerConfig(g5.a_2 clock, Map<t4.d_2, f_2.a_2> values) {
        Objects.requireNonNull(clock, "Null clock");
        this.clock = clock;
        Objects.requireNonNull(values, "Null values");
        this.values = values;
    }

    @Override
    public final g5.a_2 a() {
        return this.clock;
    }

    @Override
    public final Map<t4.d_2, f_2.a_2> c() {
        return this.values;
    }

    /**
     * Any f_2 with equal a() and c() counts as equal, not only a SchedulerConfig. hashCode uses
     * the same two values, so equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (o == this) {
            return true;
        } else {
            if (o instanceof f_2) {
                f_2 other = (f_2) o;
                if (this.clock.equals(other.a()) && this.values.equals(other.c())) {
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
        // Multiplying by 1000003 overflows int and wraps, which is harmless for a hash.
        return (clockHash ^ 1000003) * 1000003 ^ this.values.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SchedulerConfig{clock=");
        builder.append(this.clock);
        builder.append(", values=");
        builder.append(this.values);
        builder.append("}");
        return builder.toString();
    }
}
