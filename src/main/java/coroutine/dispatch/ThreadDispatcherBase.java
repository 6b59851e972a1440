package coroutine.dispatch;

import kotlinx.coroutines.DefaultExecutor;
import kotlinx.coroutines.EventLoopImplBase;
import kotlinx.coroutines.EventLoopImplPlatform;

public abstract class ThreadDispatcherBase extends EventLoopImplPlatform {
   public abstract Thread getThread();

   /**
    * Delayed tasks go to the shared DefaultExecutor rather than to this dispatcher's own thread.
    */
   public final void reschedule(long now, EventLoopImplBase.DelayedTask task) {
      DefaultExecutor.INSTANCE.schedule(now, task);
   }
}
