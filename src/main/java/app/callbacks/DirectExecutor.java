/*
 * Runs each task synchronously on the thread that calls execute, so a task handed to it has
 * finished before execute returns. Both shared instances run the task the same way and differ only
 * in their kind value.
 */
package app.callbacks;

import java.util.concurrent.Executor;

/** Executor that runs each task directly on the calling thread. */
public final class DirectExecutor implements Executor {

    public final static DirectExecutor INLINE = new DirectExecutor(0);
    public final static DirectExecutor INLINE_ALT  = new DirectExecutor(1);
    public final int kind;

    public DirectExecutor(final int kind) {
        this.kind = kind;
    }

    @Override
    public final void execute(final Runnable runnable) {
        // Both cases call run directly; no branch queues, defers or switches threads.
        switch (this.kind) {
            case 0:
                runnable.run();
                return;
            default:
                runnable.run();
                return;
        }
    }
}
