/*
 * Function from Throwable to Unit whose subclasses supply handle for the cause.
 */
package coroutine.dispatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class ExceptionHandlerBase implements Function1<Throwable, Unit> {
   public abstract void handle(Throwable cause);
}
