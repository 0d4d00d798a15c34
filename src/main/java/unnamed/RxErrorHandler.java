/*
 * Global sink for errors that have no subscriber to receive them. A null error becomes a
 * NullPointerException, and an error outside a fixed set of types is wrapped in
 * UndeliverableException. The result goes to errorHandler if one is installed; otherwise it is
 * printed and passed to the current thread's uncaught exception handler.
 */
package unnamed;

import io.reactivex.exceptions.UndeliverableException;

import io.reactivex.exceptions.CompositeException;

public abstract class RxErrorHandler {
   public static volatile ProtoChecks errorHandler;

   public static void onError(Throwable error) {
      // The volatile field is read once, so a concurrent change cannot swap handlers between the
      // null check and the call.
      ProtoChecks handler = errorHandler;
      Object delivered = error;
      if (error == null) {
         delivered = ObjectHelper.createNullPointerException("onError called with a null Throwable.");
      } else if (!(error instanceof Disposable2) && !(error instanceof ProcessorException) && !(error instanceof QueueOverflowException) && !(error instanceof IllegalStateException) && !(error instanceof NullPointerException) && !(error instanceof IllegalArgumentException) && !(error instanceof CompositeException)) {
         delivered = new UndeliverableException("The exception could not be delivered to the consumer because it has already canceled/disposed the flow or the exception has nowhere to go to begin with. Further reading: https://github.com/ReactiveX/RxJava/wiki/What's-different-in-2.0#error-handling | " + error, error);
      }

      if (handler != null) {
         try {
            handler.accept((Throwable)delivered);
            return;
         } catch (Throwable handlerError) {
            handlerError.printStackTrace();
            Thread thread = Thread.currentThread();
            thread.getUncaughtExceptionHandler().uncaughtException(thread, handlerError);
         }
      }

      ((Throwable)delivered).printStackTrace();
      Thread thread = Thread.currentThread();
      thread.getUncaughtExceptionHandler().uncaughtException(thread, (Throwable)delivered);
   }
}
