/*
 * Bridges listener callbacks to a JsonResult. Success, failure and cancellation set the result,
 * the exception or the canceled state on completer. dispatch hands each event to executor wrapped
 * in a ForwarderTask, so the work runs on that executor instead of the caller's thread.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ResultForwarder implements Listener, SuccessListener, FailureListener, CancelListener {
   public final int variant;
   public final Executor executor;
   public final Source source;
   public final JsonResult completer;

   public ResultForwarder(Executor executor, Source source, JsonResult completer, int variant) {
      this.variant = variant;
      this.executor = executor;
      this.source = source;
      this.completer = completer;
   }

   @Override
   public void onCanceled() {
      this.completer.setCanceled();
   }

   @Override
   public final void dispatch(Event event) {
      // Variant 0 builds a task tagged 0, and any other value builds one tagged 1.
      switch (this.variant) {
         case 0: {
            ForwarderTask task = new ForwarderTask(this, event, 0);
            this.executor.execute(task);
            return;
         }
         default: {
            ForwarderTask task = new ForwarderTask(this, event, 1);
            this.executor.execute(task);
            return;
         }
      }
   }

   @Override
   public void onFailure(Exception exception) {
      this.completer.setException(exception);
   }

   @Override
   public void onSuccess(Object result) {
      this.completer.setResult(result);
   }
}
