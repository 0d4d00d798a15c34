/*
 * One class serving three reactive observer roles, chosen by mode. In mode 0 and other values it
 * wraps a downstream completable or single observer, forwards its signals and runs a finishing
 * Action at most once, after a terminal event or dispose; the inherited integer serves as a 0-to-1
 * flag. In mode 1 it is a single observer subscribed to several sources. There the integer counts
 * sources still running, so only the last completion reaches downstream. Subscriptions go into the
 * shared DeferredTask, and a shared AtomicBoolean lets only the first error through.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ObserverDisposable extends AtomicInteger implements CompletableObserver2, Disposable, SingleObserver {

    public final Object observer;
    public final Object resource;
    // 0: completable with a finishing action, 1: counted merge into a shared disposable, else: single with a finishing action
    public final int mode;
    public Disposable upstream;

    /**
     * Merge-mode constructor: i is the number of sources to wait for, and deferredTask collects
     * their subscriptions.
     */
    public ObserverDisposable(CompletableObserver2 completableObserver2, AtomicBoolean atomicBoolean, DeferredTask deferredTask, int i) {
        this.mode = 1;
        this.observer = completableObserver2;
        this.resource = atomicBoolean;
        this.upstream = deferredTask;
        lazySet(i);
    }

    public void runResource() {
        switch (this.mode) {
            case 0:
                // The integer moves from 0 to 1 only once, so the action runs at most once even
                // when dispose and a terminal signal both arrive. A failing action is not thrown
                // to the caller: it goes to ErrorReporter.throwIfFatal and then to RxErrorHandler.
                if (compareAndSet(0, 1)) {
                    try {
                        ((Action) this.resource).run();
                        return;
                    } catch (Throwable th) {
                        ErrorReporter.throwIfFatal(th);
                        RxErrorHandler.onError(th);
                        return;
                    }
                }
                return;
            default:
                if (compareAndSet(0, 1)) {
                    try {
                        ((Action) this.resource).run();
                        return;
                    } catch (Throwable th2) {
                        ErrorReporter.throwIfFatal(th2);
                        RxErrorHandler.onError(th2);
                        return;
                    }
                }
                return;
        }
    }

    @Override
    public final void dispose() {
        switch (this.mode) {
            case 0:
                // Upstream is disposed before the finishing action runs.
                this.upstream.dispose();
                runResource();
                return;
            case 1:
                ((DeferredTask) this.upstream).dispose();
                ((AtomicBoolean) this.resource).set(true);
                return;
            default:
                this.upstream.dispose();
                runResource();
                return;
        }
    }

    @Override
    public final boolean isDisposed() {
        switch (this.mode) {
            case 0:
                return this.upstream.isDisposed();
            case 1:
                // In merge mode the disposed state is read from the task's target flag.
                return ((DeferredTask) this.upstream).target;
            default:
                return this.upstream.isDisposed();
        }
    }

    @Override
    public void onComplete() {
        switch (this.mode) {
            case 0:
                ((CompletableObserver2) this.observer).onComplete();
                runResource();
                return;
            default:
                // Each completing source decrements the count; only the one that reaches zero
                // completes the downstream.
                if (decrementAndGet() == 0) {
                    ((CompletableObserver2) this.observer).onComplete();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onError(Throwable th) {
        switch (this.mode) {
            case 0:
                ((CompletableObserver2) this.observer).onError(th);
                runResource();
                return;
            case 1:
                ((DeferredTask) this.upstream).dispose();
                if (((AtomicBoolean) this.resource).compareAndSet(false, true)) {
                    ((CompletableObserver2) this.observer).onError(th);
                    return;
                } else {
                    RxErrorHandler.onError(th);
                    return;
                }
            default:
                ((SingleObserver) this.observer).onError(th);
                runResource();
                return;
        }
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        switch (this.mode) {
            case 0:
                // Only the first subscription is accepted. The downstream then receives this
                // wrapper as its disposable, so disposing it also runs the finishing action.
                if (DisposableHelper.validate(this.upstream, disposable)) {
                    this.upstream = disposable;
                    ((CompletableObserver2) this.observer).onSubscribe(this);
                    return;
                }
                return;
            case 1:
                ((DeferredTask) this.upstream).add(disposable);
                return;
            default:
                if (DisposableHelper.validate(this.upstream, disposable)) {
                    this.upstream = disposable;
                    ((SingleObserver) this.observer).onSubscribe(this);
                    return;
                }
                return;
        }
    }

    /**
     * Constructor for mode 0 and other modes; upstream stays null until onSubscribe.
     */
    public ObserverDisposable(Object obj, Action action, int i) {
        this.mode = i;
        this.observer = obj;
        this.resource = action;
    }

    /**
     * A success notifies the downstream first and then runs the finishing action.
     */
    @Override
    public void onSuccess(Object obj) {
        ((SingleObserver) this.observer).onSuccess(obj);
        runResource();
    }
}
