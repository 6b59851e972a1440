/*
 * Event loop that reports the thread passed to its constructor as its own through getThread.
 */
package coroutine.dispatch;

import kotlinx.coroutines.EventLoopImplBase;

public final class ThreadDispatcher extends EventLoopImplBase {
   public final Thread thread;

   public ThreadDispatcher(Thread thread) {
      this.thread = thread;
   }

   @Override
   public Thread getThread() {
      return this.thread;
   }
}
