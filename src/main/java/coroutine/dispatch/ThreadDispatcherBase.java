package coroutine.dispatch;

import kotlinx.coroutines.DefaultExecutor;
import kotlinx.coroutines.EventLoopImplBase;
import kotlinx.coroutines.EventLoopImplPlatform;

public abstract class ThreadDispatcherBase extends EventLoopImplPlatform {
   public abstract Thread getThread();

   /**
    * Delayed tasks go to the shared FallbackExecutor rather than to this dispatcher's own thread.
    */
   public final void resumeAfterDelay(long time, EventLoopImplBase.DelayedTask task) {
      DefaultExecutor.INSTANCE.schedule(time, task);
   }
}
