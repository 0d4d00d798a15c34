/*
 * Serves as the inner observer of several concat and merge operators, with kind choosing the type
 * target is cast to and how each signal changes it. The instance is itself an AtomicReference that
 * keeps the Disposable handed to onSubscribe. In the concat-item kinds a success stores the value
 * in the parent's item and sets state 2, while a completion resets active or state and calls
 * drain. In the merge kinds, completion and success set otherDone or otherState on the parent, and
 * either its mainDone flag or its work counter decides whether this call finishes downstream or
 * runs drainLoop. Kinds not named in a switch fall to its default branch.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Extending AtomicReference lets DisposableHelper store this observer's own upstream Disposable in
 * the instance itself, with no separate field.
 */
public final class ForwardingObserver2 extends AtomicReference implements CompletableObserver2, CompletableObserver, SingleObserver {
    /**
     * Chosen at construction and never changed; each switch below reads it to pick the parent type
     * and the handling.
     */
    public final int kind;
    /**
     * The parent operator for the listed kinds; in the default branches of onError and onSuccess
     * it is used as a SingleObserver.
     */
    public final Object target;

    public ForwardingObserver2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onComplete()
    {
        switch (this.kind) {
        case 0:
            {
                FlowableConcatCompletableMain parent = (FlowableConcatCompletableMain)this.target;
                // The flag is written before drain() runs, so that drain pass reads the updated
                // value.
                parent.active = false;
                parent.drain();
                return;
            }
        case 1:
            {
                FlowableConcatItemMain parent = (FlowableConcatItemMain)this.target;
                // An empty completion sets state 0 without storing an item, while onSuccess stores
                // item and sets 2; drain can tell the two apart through state.
                parent.state = 0;
                parent.drain();
                return;
            }
        case 3:
            {
                FlowableMergeCompletableMain parent = (FlowableMergeCompletableMain)this.target;
                parent.otherDone = true;
                // Downstream is completed only when the main source has also finished; while
                // mainDone is false this call emits nothing.
                if (parent.mainDone) {
                    DrainUtils.completeToSubscriber(parent.downstream, parent, parent.errors);
                }
                return;
            }
        case 4:
            {
                FlowableMergeItemMain parent = (FlowableMergeItemMain)this.target;
                // Set before the counter is touched so whichever thread runs drainLoop reads the
                // new state.
                parent.otherState = 2;
                // Only the caller that moves the counter from 0 runs drainLoop; a non-zero old
                // value means a drain is already in progress.
                if (parent.getAndIncrement() == 0) {
                    parent.drainLoop();
                }
                return;
            }
        case 6:
            {
                ObservableConcatCompletableMain parent = (ObservableConcatCompletableMain)this.target;
                parent.active = false;
                parent.drain();
                return;
            }
        case 7:
            {
                ObservableConcatItemMain parent = (ObservableConcatItemMain)this.target;
                parent.state = 0;
                parent.drain();
                return;
            }
        case 9:
            {
                ObservableMergeCompletableMain parent = (ObservableMergeCompletableMain)this.target;
                parent.otherDone = true;
                if (parent.mainDone) {
                    DrainUtils.completeToObserver(parent.downstream, parent, parent.errors);
                }
                return;
            }
        default:
            {
                ObservableMergeItemMain parent = (ObservableMergeItemMain)this.target;
                parent.otherState = 2;
                if (parent.getAndIncrement() == 0) {
                    parent.drainLoop();
                }
                return;
            }
        }
    }

    @Override
    public final void onError(Throwable error)
    {
        switch (this.kind) {
        case 0:
            {
                FlowableConcatCompletableMain parent = (FlowableConcatCompletableMain)this.target;
                // Every step below runs only when tryAddError accepts the error.
                if (parent.errors.tryAddError(error)) {
                    // In IMMEDIATE mode the main upstream is cancelled and downstream terminated
                    // at once; any other mode marks the inner source inactive and lets drain carry
                    // on.
                    if (parent.errorMode == ErrorMode.IMMEDIATE) {
                        parent.upstream.cancel();
                        parent.errors.tryTerminate(parent.downstream);
                        // Claiming the counter from 0 before clearing keeps the clear from running
                        // alongside an active drain.
                        if (parent.getAndIncrement() == 0) {
                            parent.queue.clear();
                        }
                    } else {
                        parent.active = false;
                        parent.drain();
                    }
                }
                return;
            }
        case 1:
            {
                FlowableConcatItemMain parent = (FlowableConcatItemMain)this.target;
                if (parent.errors.tryAddError(error)) {
                    // Unless the mode is END the main upstream is cancelled now; in every mode
                    // state goes back to 0 and drain runs.
                    if (parent.errorMode != ErrorMode.END) {
                        parent.upstream.cancel();
                    }

                    parent.state = 0;
                    parent.drain();
                }
                return;
            }
        case 2:
            {
                // Same handling as kind 1.
                FlowableConcatItemMain parent = (FlowableConcatItemMain)this.target;
                if (parent.errors.tryAddError(error)) {
                    if (parent.errorMode != ErrorMode.END) {
                        parent.upstream.cancel();
                    }

                    parent.state = 0;
                    parent.drain();
                }
                return;
            }
        case 3:
            {
                FlowableMergeCompletableMain parent = (FlowableMergeCompletableMain)this.target;
                // The main subscription is cancelled before the error is sent, so no further main
                // items arrive after it.
                SubscriptionHelper.cancel(parent.mainSubscription);
                DrainUtils.errorToSubscriber(parent.downstream, error, parent, parent.errors);
                return;
            }
        case 4:
            {
                FlowableMergeItemMain parent = (FlowableMergeItemMain)this.target;
                // Records the error, cancels the main source, and drains only if no drain is
                // running.
                if (parent.errors.tryAddError(error)) {
                    SubscriptionHelper.cancel(parent.mainSubscription);
                    if (parent.getAndIncrement() == 0) {
                        parent.drainLoop();
                    }
                }
                return;
            }
        case 5:
            {
                FlowableMergeItemMain parent = (FlowableMergeItemMain)this.target;
                if (parent.errors.tryAddError(error)) {
                    SubscriptionHelper.cancel(parent.mainSubscription);
                    if (parent.getAndIncrement() == 0) {
                        parent.drainLoop();
                    }
                }
                return;
            }
        case 6:
            {
                ObservableConcatCompletableMain parent = (ObservableConcatCompletableMain)this.target;
                if (parent.errors.tryAddError(error)) {
                    if (parent.errorMode != ErrorMode.END) {
                        // Same rule as kind 1, using dispose() on the Observable upstream instead
                        // of cancel().
                        parent.upstream.dispose();
                    }

                    parent.active = false;
                    parent.drain();
                }
                return;
            }
        case 7:
            {
                ObservableConcatItemMain parent = (ObservableConcatItemMain)this.target;
                if (parent.errors.tryAddError(error)) {
                    if (parent.errorMode != ErrorMode.END) {
                        parent.upstream.dispose();
                    }

                    parent.state = 0;
                    parent.drain();
                }
                return;
            }
        case 8:
            {
                ObservableConcatItemMain parent = (ObservableConcatItemMain)this.target;
                if (parent.errors.tryAddError(error)) {
                    if (parent.errorMode != ErrorMode.END) {
                        parent.upstream.dispose();
                    }

                    parent.state = 0;
                    parent.drain();
                }
                return;
            }
        case 9:
            {
                ObservableMergeCompletableMain parent = (ObservableMergeCompletableMain)this.target;
                // The main Disposable is disposed before the error goes downstream.
                DisposableHelper.dispose(parent.mainDisposable);
                DrainUtils.errorToObserver(parent.downstream, error, parent, parent.errors);
                return;
            }
        case 10:
            {
                ObservableMergeItemMain parent = (ObservableMergeItemMain)this.target;
                if (parent.errors.tryAddError(error)) {
                    DisposableHelper.dispose(parent.mainDisposable);
                    if (parent.getAndIncrement() == 0) {
                        parent.drainLoop();
                    }
                }
                return;
            }
        case 11:
            {
                ObservableMergeItemMain parent = (ObservableMergeItemMain)this.target;
                if (parent.errors.tryAddError(error)) {
                    DisposableHelper.dispose(parent.mainDisposable);
                    if (parent.getAndIncrement() == 0) {
                        parent.drainLoop();
                    }
                }
                return;
            }
        default:
            ((SingleObserver)this.target).onError(error);
            return;
        }
    }

    @Override
    public final void onSubscribe(Disposable disposable)
    {
        // Kinds 0 to 2 and 6 to 8 store the Disposable with replace, the rest with setOnce; both
        // keep it in this AtomicReference.
        switch (this.kind) {
        case 0:
            DisposableHelper.replace(this, disposable);
            return;
        case 1:
            DisposableHelper.replace(this, disposable);
            return;
        case 2:
            DisposableHelper.replace(this, disposable);
            return;
        case 3:
            DisposableHelper.setOnce(this, disposable);
            return;
        case 4:
            DisposableHelper.setOnce(this, disposable);
            return;
        case 5:
            DisposableHelper.setOnce(this, disposable);
            return;
        case 6:
            DisposableHelper.replace(this, disposable);
            return;
        case 7:
            DisposableHelper.replace(this, disposable);
            return;
        case 8:
            DisposableHelper.replace(this, disposable);
            return;
        case 9:
            DisposableHelper.setOnce(this, disposable);
            return;
        case 10:
            DisposableHelper.setOnce(this, disposable);
            return;
        case 11:
            DisposableHelper.setOnce(this, disposable);
            return;
        default:
            DisposableHelper.setOnce(this, disposable);
            return;
        }
    }

    @Override
    public void onSuccess(Object value)
    {
        switch (this.kind) {
        case 1:
            {
                FlowableConcatItemMain parent = (FlowableConcatItemMain)this.target;
                parent.item = value;
                parent.state = 2;
                parent.drain();
                return;
            }
        case 2:
            {
                FlowableConcatItemMain parent = (FlowableConcatItemMain)this.target;
                parent.item = value;
                parent.state = 2;
                parent.drain();
                return;
            }
        case 4:
            {
                FlowableMergeItemMain parent = (FlowableMergeItemMain)this.target;
                // Moving the counter from 0 to 1 claims the fast path so this call may emit
                // directly.
                if (parent.compareAndSet(0, 1)) {
                    long emitted = parent.emitted;
                    // For example, requested 5 and emitted 3 allows emitting now, and emitted
                    // becomes 4; with both at 3 there is no demand, so the value is stored for
                    // later.
                    if (parent.requested.get() != emitted) {
                        parent.emitted = emitted + 1L;
                        parent.downstream.onNext(value);
                        parent.otherState = 2;
                    } else {
                        parent.singleItem = value;
                        parent.otherState = 1;
                        // Dropping back to 0 means nothing else arrived meanwhile, so no drain is
                        // needed; any other result means more work came in and drainLoop runs.
                        if (parent.decrementAndGet() == 0) {
                            return;
                        }
                    }
                } else {
                    parent.singleItem = value;
                    parent.otherState = 1;
                    // On the slow path the value is parked first; the caller runs drainLoop only
                    // if it moved the counter from 0.
                    if (parent.getAndIncrement() != 0) {
                        return;
                    }
                }

                parent.drainLoop();
                return;
            }
        case 5:
            {
                FlowableMergeItemMain parent = (FlowableMergeItemMain)this.target;
                // Same logic as kind 4.
                if (parent.compareAndSet(0, 1)) {
                    long emitted = parent.emitted;
                    if (parent.requested.get() != emitted) {
                        parent.emitted = emitted + 1L;
                        parent.downstream.onNext(value);
                        parent.otherState = 2;
                    } else {
                        parent.singleItem = value;
                        parent.otherState = 1;
                        if (parent.decrementAndGet() == 0) {
                            return;
                        }
                    }
                } else {
                    parent.singleItem = value;
                    parent.otherState = 1;
                    if (parent.getAndIncrement() != 0) {
                        return;
                    }
                }

                parent.drainLoop();
                return;
            }
        case 7:
            {
                ObservableConcatItemMain parent = (ObservableConcatItemMain)this.target;
                parent.item = value;
                parent.state = 2;
                parent.drain();
                return;
            }
        case 8:
            {
                ObservableConcatItemMain parent = (ObservableConcatItemMain)this.target;
                parent.item = value;
                parent.state = 2;
                parent.drain();
                return;
            }
        case 10:
            {
                ObservableMergeItemMain parent = (ObservableMergeItemMain)this.target;
                // Unlike the Flowable case there is no request count, so a claimed fast path emits
                // at once.
                if (parent.compareAndSet(0, 1)) {
                    parent.downstream.onNext(value);
                    parent.otherState = 2;
                } else {
                    parent.singleItem = value;
                    parent.otherState = 1;
                    if (parent.getAndIncrement() != 0) {
                        return;
                    }
                }

                parent.drainLoop();
                return;
            }
        case 11:
            {
                ObservableMergeItemMain parent = (ObservableMergeItemMain)this.target;
                // Same logic as kind 10.
                if (parent.compareAndSet(0, 1)) {
                    parent.downstream.onNext(value);
                    parent.otherState = 2;
                } else {
                    parent.singleItem = value;
                    parent.otherState = 1;
                    if (parent.getAndIncrement() != 0) {
                        return;
                    }
                }

                parent.drainLoop();
                return;
            }
        default:
            ((SingleObserver)this.target).onSuccess(value);
            return;
        }
    }
}
