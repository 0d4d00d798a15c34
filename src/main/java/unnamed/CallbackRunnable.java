/*
 * Runs a stored callback when executed: mode 0 invokes it directly, while any other mode first
 * skips a null callback.
 */
package unnamed;

public final class CallbackRunnable implements Runnable {
   public final int mode;
   public final Callback callback;

   public CallbackRunnable(Callback callback, int mode) {
      this.mode = mode;
      this.callback = callback;
   }

   @Override
   public final void run() {
      int mode = this.mode;
      Callback callback = this.callback;
      switch (mode) {
         // Mode 0 assumes a non-null callback, so a null one throws NullPointerException here.
         case 0:
            callback.invoke();
            break;
         case 1:
            if (callback != null) {
               callback.invoke();
            }
            break;
         default:
            if (callback != null) {
               callback.invoke();
            }
      }
   }
}
