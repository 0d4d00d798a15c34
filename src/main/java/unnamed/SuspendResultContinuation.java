/*
 * Continuation for a suspended awaitResult call on a StaffImage: on resume it stores the value,
 * sets the top bit of label while keeping its lower bits, and re-enters owner.awaitResult with
 * itself.
 */
package unnamed;

public final class SuspendResultContinuation extends BaseContinuation {
    public final StaffImage owner;
    public StaffImage saved;
    public Object result;
    public int label;

    public SuspendResultContinuation(StaffImage sp, BaseContinuation action) {
        super(action);
        this.owner = sp;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.awaitResult(this);
    }
}
