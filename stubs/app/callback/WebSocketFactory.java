/* Stand-in, under the name the merged library code uses, for the holder of a guard executor and the work that runs behind it (a library piece merged into this app whose origin is not known; not served here). */
package app.callback;

import java.util.concurrent.Executor;

public class WebSocketFactory {
    public final Executor guard;
    public final Runnable work;

    public WebSocketFactory(Executor guard, Runnable work) {
        this.guard = guard;
        this.work = work;
    }
}
