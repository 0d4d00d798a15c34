/*
 * Runs a block on the calling thread with the given context's thread-context elements installed,
 * and restores the previous values in finally, even when the block throws. The caller's
 * continuation is wrapped in an UndispatchedContinuation bound to that context, and the block's
 * result is returned unchanged.
 */
package unnamed;

public abstract class WithContextKt {

    public static final Object withUndispatchedContext(CoroutineContext $this$withUndispatchedContext, Object r, Object oldValue, Block block, Continuation continuation) {
        Object oldState = ThreadContexts.updateThreadContext($this$withUndispatchedContext, oldValue);

        Object result;
        try {
            Continuation completion = (Continuation)(new UndispatchedContinuation((Continuation)continuation, $this$withUndispatchedContext));
            result = block.invoke(r, completion);
        } finally {
            ThreadContexts.restoreThreadContext($this$withUndispatchedContext, oldState);
        }

        return result;
    }

}
