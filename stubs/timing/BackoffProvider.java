/* Stand-in for datatransport's event-clock factory, under the name the merged library code uses (not served here): wall-clock time. */
package timing;

import inject.DependencyProvider;

public final class BackoffProvider implements DependencyProvider<BackoffPolicy> {
    public static final class Holder {
        public static final BackoffProvider INSTANCE = new BackoffProvider();
    }

    @Override
    public BackoffPolicy get() {
        return System::currentTimeMillis;
    }
}
