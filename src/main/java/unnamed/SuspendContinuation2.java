/*
 * Continuation frame for StaffImage.process. invokeSuspend stores the result, sets bit 31 of state
 * to mark a resumed call, and calls process again with this frame so it can continue from the
 * saved state.
 */
package unnamed;

public final class SuspendContinuation2 extends BaseContinuation {
   public StaffImage callerOwner;
   public SuspendState stateHolder;
   public Object result;
   public int state;
   public final StaffImage owner;

   public SuspendContinuation2(StaffImage owner, BaseContinuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.state |= Integer.MIN_VALUE;
      return this.owner.process(this);
   }
}
