/* Stand-in, under the name the merged library code uses, for the follow-up that runs a WebSocketFactory's work on its guard executor. */
package app.callback;

public final class GuardedAction implements Runnable {
    private final WebSocketFactory factory;
    private final int kind;

    public GuardedAction(WebSocketFactory factory, int kind) {
        this.factory = factory;
        this.kind = kind;
    }

    @Override
    public void run() {
        factory.work.run();
    }
}
