/*
 * Holds the suspended state of a SuspendOperation call; on resume it stores the result and
 * re-enters the operation's execute method with itself.
 */
package unnamed;

public final class CoroutineResumeState extends BaseContinuation {
    public Object context;
    public OperationDelegate delegate;
    public Object job;
    public int label;
    public Object resultValue;
    public Object state;
    public OperationInput input;
    public final SuspendOperation owner;

    public CoroutineResumeState(SuspendOperation owner, BaseContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultValue = result;
        // Sets the sign bit while keeping the lower label bits unchanged.
        this.label = label | Integer.MIN_VALUE;
        return owner.execute(null, this);
    }
}
