/*
 * Forwards the signals of an inner subscription to one of three parent operators, chosen by kind:
 * 0 and 1 go to a ConcatLoopSubscriber, 2 to a TakeUntilObserver, and any other to a
 * BoundaryObserver. The observer keeps its own Disposable in itself as an AtomicReference. Each
 * event either triggers the parent's drain loop or shuts the parent's upstream and ends its
 * downstream.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class DispatchingObserver extends AtomicReference<Disposable> implements Observer2 {
    public final int kind;
    /**
     * Declared as AtomicInteger but cast per kind to a parent type, so the object passed in must
     * match the kind or a ClassCastException follows.
     */
    public final AtomicInteger target;

    public void onSubscribe(Disposable disposable) {
        switch(this.kind) {
            case 0:
                // Every kind stores the Disposable once in this reference, which lets kind 2
                // dispose its own subscription on the first item.
                DisposableHelper.setOnce(this, disposable);
                break;
            case 1:
                DisposableHelper.setOnce(this, disposable);
                break;
            case 2:
                DisposableHelper.setOnce(this, disposable);
                break;
            default:
                DisposableHelper.setOnce(this, disposable);
        }

    }

    public void onNext(Object value) {
        switch(this.kind) {
            // Kinds 0 and 1 ignore the value; an item only tells the parent to run its drain
            // again.
            case 0: {
                ConcatLoopSubscriber upstream = (ConcatLoopSubscriber)this.target;
                upstream.drain();
                break;
            }
            case 1: {
                ConcatLoopSubscriber upstream = (ConcatLoopSubscriber)this.target;
                upstream.drain();
                break;
            }
            case 2: {
                // For kind 2 the first item acts as a stop signal. This subscription and the
                // parent's upstream are disposed before the downstream is completed.
                DisposableHelper.dispose(this);
                TakeUntilObserver parent = (TakeUntilObserver)this.target;
                DisposableHelper.dispose(parent.upstreamRef);
                DrainUtils.drainObserver(parent.downstream, parent, parent.errors);
                break;
            }
            default: {
                BoundaryObserver parent = (BoundaryObserver)this.target;
                // The value is wrapped and queued rather than handled here, so the parent's drain
                // processes it in order with its other queued work.
                parent.queue.offer(new ValueHolder3(value));
                parent.drain();
            }
        }

    }

    public void onError(Throwable t) {
        switch(this.kind) {
            case 0: {
                ConcatLoopSubscriber upstream = (ConcatLoopSubscriber)this.target;
                // The parent's upstream is disposed before the error goes downstream, so no more
                // items can follow it.
                DisposableHelper.dispose(upstream.upstreamRef);
                DrainUtils.errorObserver(upstream.downstream, t, upstream, upstream.queue);
                break;
            }
            case 1: {
                ConcatLoopSubscriber upstream = (ConcatLoopSubscriber)this.target;
                DisposableHelper.dispose(upstream.upstreamRef);
                DrainUtils.errorObserver(upstream.downstream, t, upstream, upstream.queue);
                break;
            }
            case 2: {
                TakeUntilObserver parent = (TakeUntilObserver)this.target;
                DisposableHelper.dispose(parent.upstreamRef);
                DrainUtils.errorObserver(parent.downstream, t, parent, parent.errors);
                break;
            }
            default: {
                BoundaryObserver parent = (BoundaryObserver)this.target;
                parent.boundaryDisposable.dispose();
                parent.upstream.dispose();
                // The boundary and the upstream are disposed in either case. Only when tryAdd
                // accepts the error is errored set and drain run.
                if (parent.errors.tryAdd(t)) {
                    parent.errored = true;
                    parent.drain();
                }
            }
        }

    }

    public void onComplete() {
        switch(this.kind) {
            case 0: {
                ConcatLoopSubscriber upstream = (ConcatLoopSubscriber)this.target;
                DisposableHelper.dispose(upstream.upstreamRef);
                DrainUtils.drainObserver(upstream.downstream, upstream, upstream.queue);
                break;
            }
            case 1: {
                ConcatLoopSubscriber upstream = (ConcatLoopSubscriber)this.target;
                DisposableHelper.dispose(upstream.upstreamRef);
                DrainUtils.drainObserver(upstream.downstream, upstream, upstream.queue);
                break;
            }
            case 2: {
                TakeUntilObserver parent = (TakeUntilObserver)this.target;
                DisposableHelper.dispose(parent.upstreamRef);
                DrainUtils.drainObserver(parent.downstream, parent, parent.errors);
                break;
            }
            default: {
                BoundaryObserver parent = (BoundaryObserver)this.target;
                // Completion only sets the flag; the parent's drain decides when to finish the
                // downstream.
                parent.completed = true;
                parent.drain();
            }
        }

    }

    /**
     * Always uses kind 3, for a BoundaryObserver parent.
     */
    public DispatchingObserver(BoundaryObserver parent) {
        super();
        this.kind = 3;
        this.target = parent;
    }

    public DispatchingObserver(AtomicInteger target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }
}
