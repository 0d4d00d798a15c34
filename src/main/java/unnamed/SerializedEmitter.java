package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * wip counts pending emissions. The caller that moves it off 0 delivers and drains, while others
 * only enqueue.
 */
public abstract class SerializedEmitter implements Observer2 {
    public volatile boolean cancelled;
    public volatile boolean terminated;
    public final AtomicInteger wip = new AtomicInteger();
    public final DownstreamObserver downstream;
    public final CreateGroupListener queue;

    public SerializedEmitter(DownstreamObserver observer, CreateGroupListener queue) {
        this.downstream = observer;
        this.queue = queue;
    }

    public abstract void accept(DownstreamObserver observer, Object event);

    /**
     * @return true if there was no work in progress and the caller obtained the lock
     */
    public final boolean enter() {
        return wip.getAndIncrement() == 0;
    }

    public final void emit(Object value, Disposable item) {
        AtomicInteger wip = this.wip;
        DownstreamObserver downstream = this.downstream;
        CreateGroupListener queue = this.queue;
        // try running it as the single writer
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            // Uncontended fast path: deliver directly. If others raised wip meanwhile, the caller
            // falls through to drain.
            accept(downstream, value);
            if (wip.addAndGet(-1) == 0) {
                return;
            }
        } else {
            // safe to add
            queue.offer(value);
            // drain only if no other emission is in progress
            if (!enter()) {
                return;
            }
        }
        // Only the wip holder reaches the drain.
        QueueDrain.drainLoop(queue, downstream, item, this);
    }


    public final void tryEmit(Object value, Disposable item) {
        AtomicInteger wip = this.wip;
        DownstreamObserver downstream = this.downstream;
        CreateGroupListener queue = this.queue;
        // try running it as the single writer
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            // but if draining, must enqueue
            if (queue.isEmpty()) {
                // Direct delivery only when nothing is queued, so earlier queued values keep their
                // order.
                accept(downstream, value);
                if (wip.addAndGet(-1) == 0) {
                    return;
                }
            } else {
                // The caller still holds wip, so it drains this value after the earlier ones.
                queue.offer(value);
            }
        } else {
            // safe to add
            queue.offer(value);
            // drain only if no other emission is in progress
            if (!enter()) {
                return;
            }
        }
        QueueDrain.drainLoop(queue, downstream, item, this);
    }
}
