/*
 * Records, at construction, the calling thread's Looper and whether that thread's name marks it as
 * an IntentService worker. Neither value changes afterwards.
 */
package thread.looper;

import android.os.Looper;

public final class ThreadLooperHolder implements io.realm.internal.Capabilities {
   public final Looper looper;
   public final boolean isIntentService;

   public ThreadLooperHolder() {
      // Looper.myLooper returns null on a thread without a prepared Looper, so looper may be null.
      this.looper = Looper.myLooper();
      String name = Thread.currentThread().getName();
      boolean intentService;
      // IntentService worker threads carry this name prefix
      if(name != null) {
         intentService = name.startsWith("IntentService[");
      } else {
         intentService = false;
      }

      this.isIntentService = intentService;
   }
}
