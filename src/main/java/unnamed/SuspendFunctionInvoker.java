/*
 * Coroutine state machine that calls a two-argument suspend block with the stored receiver and
 * itself as the continuation. Label 0 starts the call, label 1 means the block suspended and the
 * resumed value is returned as the result, and any later resume fails as already completed; each
 * resume first rethrows a failure result.
 */
package unnamed;

public final class SuspendFunctionInvoker extends SuspendLambdaBase {
    public int label;
    public final Block function;
    public final Object receiver;

    public SuspendFunctionInvoker(Block function, Object receiver, Continuation completion) {
        super(completion);
        completion.getClass();
        this.function = function;
        this.receiver = receiver;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        int label = this.label;
        if (label != 0) {
            if (label == 1) {
                this.label = 2;
                FailureKt.throwOnFailure(obj);
                return obj;
            }
            Log2.throwIllegalStateMessage("This coroutine had already completed");
            return null;
        }
        this.label = 1;
        FailureKt.throwOnFailure(obj);
        Block block = this.function;
        block.getClass();
        FunctionArity.check(2, block);
        return block.invoke(this.receiver, this);
    }
}
