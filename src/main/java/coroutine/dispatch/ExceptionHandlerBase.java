package coroutine.dispatch;

/**
 * Subclasses receive the failure cause through handle.
 */
public abstract class ExceptionHandlerBase implements HandlerNode, uc.l_2 {
   public abstract void handle(Throwable cause);
}
