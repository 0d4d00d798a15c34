/*
 * Continuation that holds the state of a suspended DropboxSession.runCoroutine call. Resuming
 * stores the result, sets the sign bit of label and calls runCoroutine again with this
 * continuation.
 */
package unnamed;

public final class SuspendContinuation3 extends BaseContinuation {
    public Object result;
    public int label;
    public DropboxSession callerContext;
    public Cancellable owner;
    public PendingOperation pending;
    public final DropboxSession completion;

    public SuspendContinuation3(DropboxSession completion, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.completion = completion;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= Integer.MIN_VALUE;
        return this.completion.runCoroutine(null, this);
    }
}
