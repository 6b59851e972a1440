package coroutine.dispatch;

public abstract class ThreadDispatcherBase extends LoopDispatcher {
   public abstract Thread getThread();

   /**
    * Delayed tasks go to the shared FallbackExecutor rather than to this dispatcher's own thread.
    */
   public final void resumeAfterDelay(long time, EventLoopBase.ScheduledTask task) {
      FallbackExecutor.INSTANCE.schedule(time, task);
   }
}
