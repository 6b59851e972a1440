/* Stand-in for GMS Tasks' await latch, under the name the merged library code uses (not served here). */
package completion;

import java.util.concurrent.CountDownLatch;

public final class CompletionWaiter {
    private CompletionWaiter() {
    }

    /** Counts down once the task completes. */
    public static final class Latch {
        public final CountDownLatch latch = new CountDownLatch(1);

        public void countDown() {
            latch.countDown();
        }
    }
}
