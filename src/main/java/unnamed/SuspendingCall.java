/*
 * Holds the saved locals, resume result and state label for one suspended run of outer.execute. On
 * resume it stores the result, sets the label's sign bit and calls execute again with itself as
 * the continuation.
 */
package unnamed;

public final class SuspendingCall extends BaseContinuation {
    public final SuspendingOperation outer;
    public Object firstLocal;
    public Object secondLocal;
    public Object thirdLocal;
    public Object result;
    public int label;

    public SuspendingCall(SuspendingOperation outer, BaseContinuation completion) {
        super(completion);
        this.outer = outer;
    }

    @Override // unnamed.BaseContinuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.outer.execute(null, this);
    }
}
