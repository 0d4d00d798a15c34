/*
 * Builds the next future in a chain from a ChainOwner, ignoring the input value; kind 0 runs the
 * session command when enabled, and any other kind waits on a queued result.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

public final class ValueFutureFunction implements AsyncFunction {
    public final int kind;
    public final ChainOwner owner;

    public ValueFutureFunction(ChainOwner chainOwner, int n) {
        this.kind = n;
        this.owner = chainOwner;
    }

    @Override
    public final ListenableFuture apply(Object object) {
        int kind = this.kind;
        ChainOwner owner = this.owner;
        switch (kind) {
            case 0:
                // When not enabled, returns the shared FutureConstants.IMMEDIATE instead of
                // running the command.
                return owner.enabled ? owner.session.command.execute() : FutureConstants.IMMEDIATE;
            default: {
                Clock clock = owner.clock;
                Session session = owner.session;
                Log2 log2 = new Log2(27);
                ResultHolder resultHolder = new ResultHolder(log2);
                session.enqueue(resultHolder);
                BleWriteTask bleWriteTask = new BleWriteTask(24, session, resultHolder);
                SessionExecutor executor = session.executor;
                FutureBox futureBox = resultHolder.future;
                // The holder is queued on the session before its future gets a listener that runs
                // bleWriteTask on the session's executor.
                futureBox.delegate.addListener(bleWriteTask, executor);
                // Give up waiting for the result after 2000 ms
                return FutureFactory.from(new DelayedFuture(futureBox, clock, 2000L, 1));
            }
        }
    }
}
