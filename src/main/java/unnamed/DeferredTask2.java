/*
 * Runnable that calls update on its PendingUpdater. Kind 0 updates directly; any other kind first
 * sets pendingRequest to null.
 */
package unnamed;

public final class DeferredTask2 implements Runnable {
   public final int kind;

   public final PendingUpdater owner;

   public DeferredTask2(PendingUpdater owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      PendingUpdater owner = this.owner;
      switch(kind) {
      case 0:
         owner.update();
         break;
      default:
         owner.pendingRequest = null;
         owner.update();
      }

   }
}
