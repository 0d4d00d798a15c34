/*
 * Carries an integer kind that selects whether the stack trace is captured. The no-argument
 * constructor uses kind 2, which captures it. The message constructor takes the caller's kind. The
 * Service constructor takes the service's text and failure cause, turns off suppression and the
 * writable stack trace, and sets kind 3.
 */
package unnamed;

import com.google.common.util.concurrent.Service;

public final class ServiceFailure extends Throwable {
   public final int kind;

   public ServiceFailure() {
      super();
      this.kind = 2;
   }

   public ServiceFailure(String message, int kind) {
      super(message);
      this.kind = kind;
   }

   // Kinds 0 and 1 skip capturing a stack trace.
   @Override
   public Throwable fillInStackTrace() {
      int kind = this.kind;
      Object result;
      if (kind != 0) {
         if (kind != 1) {
            result = super.fillInStackTrace();
         } else {
            result = this;
         }
      } else {
         result = this;
      }

      return (Throwable)result;
   }

   public ServiceFailure(Service service) {
      // With a non-writable stack trace, the Throwable constructor skips fillInStackTrace
      // altogether.
      super(service.toString(), service.failureCause(), false, false);
      this.kind = 3;
   }
}
