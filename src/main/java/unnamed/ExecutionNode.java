/*
 * Singly linked node that pairs a task with the executor meant to run it; only next can change, so
 * nodes can be relinked after they are built.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutionNode {
    public ExecutionNode(Runnable runnable, Executor executor, ExecutionNode next) {
        this.runnable = runnable;
        this.executor = executor;
        this.next = next;
    }

    public final Runnable runnable;
    public final Executor executor;
    public ExecutionNode next;
}
