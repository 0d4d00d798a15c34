/*
 * Sends a coroutine exception first to each jv0 handler in the list held by kv0.a, then to the
 * current thread's uncaught-exception handler.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public abstract class CoroutineExceptions {
   public static final void handleCoroutineException(fv0 context, Throwable exception) {
      Iterator<jv0> iterator = ((List<jv0>) kv0.a).iterator();

      while(iterator.hasNext()) {
         jv0 handler = iterator.next();

         try {
            handler.handleException(context, exception);
         } catch (Throwable handlerException) {
            Throwable impl;
            // If a handler fails by rethrowing the same exception, it is passed on as is. Any
            // other failure is wrapped in a new RuntimeException, given to sd7.a together with the
            // original, and sent to the thread's handler. The loop then carries on with the next
            // handler.
            if (exception == handlerException) {
               impl = exception;
            } else {
               impl = new RuntimeException("Exception while trying to handle coroutine exception", handlerException);
               sd7.a(impl, exception);
            }
            Thread thread = Thread.currentThread();
            thread.getUncaughtExceptionHandler().uncaughtException(thread, impl);
         }
      }

      try {
         // Anything thrown by this sd7.a call is swallowed, so the final delivery to the thread's
         // handler still runs.
         sd7.a(exception, new o91(context));
      } catch (Throwable ignored) {
      }

      Thread thread = Thread.currentThread();
      thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
   }
}
