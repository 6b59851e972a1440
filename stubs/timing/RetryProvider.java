/* Stand-in for datatransport's uptime-clock factory, under the name the merged library code uses (not served here): time since boot. */
package timing;

import android.os.SystemClock;

import inject.DependencyProvider;

public final class RetryProvider implements DependencyProvider<BackoffPolicy> {
    public static final class Holder {
        public static final RetryProvider INSTANCE = new RetryProvider();
    }

    @Override
    public BackoffPolicy get() {
        return SystemClock::elapsedRealtime;
    }
}
