package coroutine.dispatch;

public final class ExceptionHandlerElement extends nc.a_2 {
   /**
    * One shared key, so every instance registers under the same key.
    */
   public static final ExceptionHandlerElement.ExceptionHandlerKey key = new ExceptionHandlerElement.ExceptionHandlerKey();

   public ExceptionHandlerElement() {
      super(key);
   }

   public static final class ExceptionHandlerKey implements nc.f_2.b_2<ExceptionHandlerElement> {
   }
}
