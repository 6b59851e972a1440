package coroutine.dispatch;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

/**
 * Coroutine context element stored under one shared static key, so a context holds at most one
 * ExceptionHandlerElement. The key class adds no members.
 */
public final class ExceptionHandlerElement extends AbstractCoroutineContextElement {
   public static final ExceptionHandlerElement.ExceptionHandlerKey key = new ExceptionHandlerElement.ExceptionHandlerKey();

   public ExceptionHandlerElement() {
      super(key);
   }

   public static final class ExceptionHandlerKey implements CoroutineContext.Key<ExceptionHandlerElement> {
   }
}
