/*
 * A Runnable that passes a fixed BluetoothSessionController to a Callback's handle method when
 * run, so the call can be posted for later execution.
 */
package unnamed;

public final class DispatchRunnable implements Runnable {
   public final int variant;

   public final Callback target;

   public final BluetoothSessionController argument;

   public DispatchRunnable(Callback target, BluetoothSessionController argument, int variant) {
      this.variant = variant;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final void run() {
      // Every variant value ends in the same handle call.
      switch (this.variant) {
         case 0:
            this.target.handle(this.argument);
            return;
         default:
            this.target.handle(this.argument);
            return;
      }
   }
}
