/*
 * Continuation that stores its resume value and re-enters its owner's execute, passing itself.
 */
package unnamed;

public final class SuspendContinuation extends BaseContinuation {
   public SuspendOwner savedOwner;
   public CapturedState savedState;
   public Object result;
   public int label;
   public final SuspendOwner owner;

   public SuspendContinuation(SuspendOwner owner, BaseContinuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sets the sign bit of label before re-entering.
      this.label |= Integer.MIN_VALUE;
      return this.owner.execute(this);
   }
}
