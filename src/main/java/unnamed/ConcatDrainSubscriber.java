/*
 * Passes items from an upstream to a downstream observer while keeping emissions serialized, using
 * the AtomicInteger it extends as a work-in-progress counter. An item that arrives while another
 * thread is emitting goes into a lazily created queue, and only the thread that raises the counter
 * from 0 runs drain. Errors gathered in drainHelper end the stream on the next drain pass, and
 * completion waits for state 2 and an empty queue. Every switch on kind runs identical code in
 * both branches; kind only picks the tag passed to the inner ForwardingObserver2.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class ConcatDrainSubscriber extends AtomicInteger implements Observer2, Disposable {

    /**
     * Delivered by drain when state is 1, and cleared before it is emitted.
     */
    public Object pendingItem;
    public volatile SpscQueue queue;
    /**
     * When drain sees 1, it emits pendingItem and moves to 2. Completion is emitted only in state
     * 2.
     */
    public volatile int state;
    public volatile boolean cancelled;
    public volatile boolean done;

    public final int kind;
    public final Observer2 downstream;
    /**
     * Holds the upstream disposable, set once in onSubscribe and disposed in dispose.
     */
    public final AtomicReference upstream;
    public final DrainHelper drainHelper;
    /**
     * Disposed on error and on dispose, together with upstream.
     */
    public final AtomicReference inner;

    public ConcatDrainSubscriber(Observer2 downstream, int kind) {
        this.kind = kind;
        this.downstream = downstream;
        upstream = new AtomicReference<>();
        // kind 1 gives the inner observer tag 11, and any other kind gives tag 10.
        switch (kind) {
            case 1: {
                inner = new ForwardingObserver2(this, 11);
            }
                break;
            default: {
                inner = new ForwardingObserver2(this, 10);
            }
                break;
        }
        this.drainHelper = new DrainHelper();
    }

    @Override
    public final void onSubscribe(Disposable s) {
        // setOnce keeps the first disposable, so a second subscription cannot replace it.
        switch (kind) {
            case 0: {
                DisposableHelper.setOnce(upstream, s);
            }
                break;
            default: {
                DisposableHelper.setOnce(upstream, s);
            }
                break;
        }
    }

    @Override
    public final void onNext(Object value) {
        switch (kind) {
            case 0: {
                // Fast path: CAS from 0 to 1 lets this thread emit directly. If no signal arrived
                // meanwhile, the decrement reaches 0 and it returns; otherwise it drains what was
                // queued.
                if (compareAndSet(0, 1)) {
                    downstream.onNext(value);
                    if (decrementAndGet() == 0) return;
                } else {
                    // Slow path: the item is queued. A non-zero previous counter means another
                    // thread is already draining and will pick it up. For example, with the
                    // counter at 1 during an emission, this call raises it to 2, so the emitter's
                    // decrement gives 1 and it goes on to drain.
                    SpscQueue queue = this.queue;
                    if (queue == null) {
                        // Capacity comes from Observable.bufferSize(). The queue exists only once
                        // a second item has raced with an emission.
                        this.queue = queue = new SpscQueue(Observable.bufferSize());

                    }
                    queue.offer(value);
                    if (getAndIncrement() != 0) return;
                }
                drain();
            }
                break;
            default: {
                if (compareAndSet(0, 1)) {
                    downstream.onNext(value);
                    if (decrementAndGet() == 0) return;
                } else {
                    SpscQueue queue = this.queue;
                    if (queue == null) {
                        this.queue = queue = new SpscQueue(Observable.bufferSize());
                    }
                    queue.offer(value);
                    if (getAndIncrement() != 0) return;
                }
                drain();
            }
                break;
        }
    }

    @Override
    public final void onError(Throwable t) {
        switch (kind) {
            case 0: {
                // Only an error that drainHelper accepts disposes the inner observer and triggers
                // a drain. The drain then reports it in place of any queued items.
                if (drainHelper.tryAddError(t)) {
                    DisposableHelper.dispose((ForwardingObserver2) inner);
                    if (getAndIncrement() == 0) {
                        drain();
                    }
                }
            }
                break;
            default: {
                if (drainHelper.tryAddError(t)) {
                    DisposableHelper.dispose((ForwardingObserver2) inner);
                    if (getAndIncrement() == 0) {
                        drain();
                    }
                }
            }
                break;
        }
    }

    @Override
    public final void onComplete() {
        switch (kind) {
            case 0: {
                // done is written before the counter is raised, so the thread that drains sees it.
                done = true;
                if (getAndIncrement() == 0) {
                    drain();
                }
            }
                break;
            default: {
                done = true;
                if (getAndIncrement() == 0) {
                    drain();
                }
            }
                break;
        }
    }

    @Override
    public final void dispose() {
        switch (kind) {
            case 0: {
                // A previous counter of 0 means no drain loop is running, so this thread clears
                // the queue and the pending item itself. Otherwise the running loop sees cancelled
                // and clears them on its way out.
                cancelled = true;
                DisposableHelper.dispose(upstream);
                DisposableHelper.dispose((ForwardingObserver2) inner);
                drainHelper.terminate();
                if (getAndIncrement() == 0) {
                    queue = null;
                    pendingItem = null;
                }
            }
                break;
            default: {
                cancelled = true;
                DisposableHelper.dispose(upstream);
                DisposableHelper.dispose((ForwardingObserver2) inner);
                drainHelper.terminate();
                if (getAndIncrement() == 0) {
                    queue = null;
                    pendingItem = null;
                }
            }
                break;
        }
    }

    @Override
    public final boolean isDisposed() {
        switch (kind) {
            case 0: {
                // Reflects only the upstream disposable, not cancelled or the inner observer.
                return DisposableHelper.isDisposed((Disposable) upstream.get());
            }
            default: {
                return DisposableHelper.isDisposed((Disposable) upstream.get());
            }
        }
    }

    public final void drain() {
        switch (this.kind) {
            case 0: {
                final Observer2 actual = this.downstream;
                // n is the amount of work this pass has taken on. It starts at 1 for the increment
                // that let this thread in.
                int n = 1;
                while (!this.cancelled) {
                    // A stored error wins over queued items: references are dropped and the error
                    // goes downstream.
                    if (drainHelper.get() != null) {
                        this.pendingItem = null;
                        this.queue = null;
                        drainHelper.terminateTo(actual);
                        return;
                    }
                    int state = this.state;
                    if (state == 1) {
                        final Object pendingItem = this.pendingItem;
                        this.pendingItem = null;
                        this.state = 2;
                        actual.onNext(pendingItem);
                        state = 2;
                    }
                    final boolean done = this.done;
                    final SpscQueue queue = this.queue;
                    Object poll;
                    if (queue != null) {
                        poll = queue.poll();
                    } else {
                        poll = null;
                    }
                    final boolean b = poll == null;
                    // Completion needs done, an empty poll and state 2, so a pending item is
                    // always emitted before onComplete.
                    if (done && b && state == 2) {
                        this.queue = null;
                        actual.onComplete();
                        return;
                    }
                    if (b) {
                        // Subtracts the work handled so far. A non-zero result means more signals
                        // came in, so the loop runs again. For example, a counter raised to 3
                        // while draining gives 2 after subtracting 1, and the next empty pass
                        // subtracts 2 to reach 0.
                        if ((n = this.addAndGet(-n)) == 0) {
                            return;
                        }
                        continue;
                    } else {
                        actual.onNext(poll);
                    }
                }
                // Reached only through cancellation, and it drops the references so that nothing
                // more is emitted.
                this.pendingItem = null;
                this.queue = null;
            }
            break;
            default: {
                // Same drain loop as the branch above, step for step.
                final Observer2 actual = this.downstream;
                int n = 1;
                while (!this.cancelled) {
                    if (drainHelper.get() != null) {
                        this.pendingItem = null;
                        this.queue = null;
                        drainHelper.terminateTo(actual);
                        return;
                    }
                    int state = this.state;
                    if (state == 1) {
                        final Object pendingItem = this.pendingItem;
                        this.pendingItem = null;
                        this.state = 2;
                        actual.onNext(pendingItem);
                        state = 2;
                    }
                    final boolean done = this.done;
                    final SpscQueue queue = this.queue;
                    Object poll;
                    if (queue != null) {
                        poll = queue.poll();
                    } else {
                        poll = null;
                    }
                    final boolean b = poll == null;
                    if (done && b && state == 2) {
                        this.queue = null;
                        actual.onComplete();
                        return;
                    }
                    if (b) {
                        if ((n = this.addAndGet(-n)) == 0) {
                            return;
                        }
                        continue;
                    } else {
                        actual.onNext(poll);
                    }
                }
                this.pendingItem = null;
                this.queue = null;
            }
            break;
        }
    }
}
