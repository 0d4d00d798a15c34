/*
 * A single observer class serving several RxJava operators, where mode picks what downstream and
 * resource hold and what each callback does. The AtomicReference value holds the upstream
 * Disposable, except that mode 4 first stores its Action there. The one-argument constructor gives
 * mode 7 with a CancellableFuture as resource, the Action constructor gives mode 4, and the
 * general constructor accepts any mode. Modes 0 and 2 hand terminal signals to Consumer or Action
 * callbacks. Modes 1 and 3 continue with a second source after completion, modes 5 and 6 map a
 * success value to a new source, and mode 7 and above end the CancellableFuture on termination.
 */
package unnamed;

import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

// The mode chosen at construction decides what downstream and resource hold and how each callback behaves
public final class MultiModeObserver extends AtomicReference
    implements CompletableObserver, Disposable, SingleObserver, MaybeObserver {

    public final int mode;

    /**
     * Cast per mode to a CompletableObserver, SingleObserver, MaybeObserver or Consumer before
     * use.
     */
    public final Object downstream;

    public Object resource; // mode-specific collaborator

    public MultiModeObserver(SingleObserver downstream) {
        this.mode = 7;
        this.downstream = downstream;
        this.resource = new CancellableFuture(4, this);
    }

    public MultiModeObserver(SingleObserver downstream, Action onDispose) {
        this.mode = 4;
        this.downstream = downstream;
        // The Action is kept as the reference value so that dispose can claim it with
        // getAndSet(null); resource stays null until onSubscribe stores the upstream there.
        lazySet(onDispose);
    }

    public MultiModeObserver(int mode, Object downstream, Object resource) {
        this.mode = mode;
        this.downstream = downstream;
        this.resource = resource;
    }

    /**
     * Swaps in DISPOSED to claim termination: if the reference was already DISPOSED, the error
     * goes to RxErrorHandler; otherwise the previous upstream is disposed and the downstream
     * SingleObserver receives the error, so it gets at most one.
     */
    public void reportError(Throwable throwable) {
        Disposable d = (Disposable) get();
        DisposableHelper other = DisposableHelper.DISPOSED;
        if (d == other || (d = (Disposable) getAndSet(other)) == other) {
            RxErrorHandler.onError(throwable);
            return;
        }
        if (d != null) {
            d.dispose();
        }
        ((SingleObserver) downstream).onError(throwable);
    }

    @Override
    public final void dispose() {
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
                DisposableHelper.dispose(this);
                break;

            case 4:
                // getAndSet(null) lets the action run at most once even under repeated or
                // concurrent dispose calls; a failing action is routed to RxErrorHandler, and the
                // upstream is still disposed afterwards.
                Action action = (Action) getAndSet(null);
                if (action != null) {
                    try {
                        action.run();
                    } catch (Throwable e) {
                        Exceptions.throwIfFatal(e);
                        RxErrorHandler.onError(e);
                    }
                    ((Disposable) resource).dispose();
                }
                break;

            default:
                DisposableHelper.dispose(this);
                // Disposes both this observer's own upstream and the CancellableFuture held in
                // resource.
                SubscriptionHelper.cancel((CancellableFuture) resource);
                break;
        }
    }

    @Override
    public final boolean isDisposed() {
        // Mode 4 asks the upstream held in resource; modes 0 and 2 only compare the reference with
        // DISPOSED; every other mode checks the reference through isDisposed.
        switch (mode) {
            default:
                return DisposableHelper.isDisposed((Disposable) get());
            case 0:
            case 2:
                return get() == DisposableHelper.DISPOSED;
            case 3:
                return DisposableHelper.isDisposed((Disposable) get());
            case 4:
                return ((Disposable) resource).isDisposed();
        }
    }

    @Override
    public final void onSubscribe(Disposable d) {
        switch (mode) {
            case 0:
                // Modes 0, 2 and 7 and above accept the upstream once without forwarding
                // onSubscribe to downstream.
                DisposableHelper.setOnce(this, d);
                break;

            case 1:
                if (DisposableHelper.setOnce(this, d)) {
                    ((CompletableObserver) downstream).onSubscribe(this);
                }
                break;

            case 3:
                if (DisposableHelper.setOnce(this, d)) {
                    ((SingleObserver) downstream).onSubscribe(this);
                }
                break;

            case 4:
                // validate accepts the upstream only while resource is still null, so a second
                // onSubscribe is rejected.
                if (DisposableHelper.validate((Disposable) resource, d)) {
                    resource = d;
                    ((SingleObserver) downstream).onSubscribe(this);
                }
                break;

            case 5:
                // replace rather than setOnce, because in mode 5 onSuccess later subscribes this
                // same observer to the mapped Completable, whose onSubscribe then takes over from
                // the first upstream.
                DisposableHelper.replace(this, d);
                break;

            case 6:
                if (DisposableHelper.setOnce(this, d)) {
                    ((MaybeObserver) downstream).onSubscribe(this);
                }
                break;

            default:
                DisposableHelper.setOnce(this, d);
                break;
        }
    }

    @Override
    public final void onError(Throwable e) {
        switch (mode) {
            case 0:
                // Mode 0 invokes the error consumer before marking the reference DISPOSED; a
                // failing consumer is routed to RxErrorHandler.
                try {
                    ((Consumer) downstream).accept(e);
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    RxErrorHandler.onError(ex);
                }
                lazySet(DisposableHelper.DISPOSED);
                break;

            case 1:
                ((CompletableObserver) downstream).onError(e);
                break;

            case 2:
                // Mode 2 marks the reference DISPOSED before calling its error consumer; if the
                // consumer throws, the original error and the new one are reported together as a
                // CompositeException.
                lazySet(DisposableHelper.DISPOSED);
                try {
                    ((Consumer) resource).accept(e);
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    RxErrorHandler.onError(new CompositeException(e, ex));
                }
                break;

            case 3:
                ((SingleObserver) downstream).onError(e);
                break;

            case 4:
                ((SingleObserver) downstream).onError(e);
                break;

            case 5:
                ((CompletableObserver) downstream).onError(e);
                break;

            case 6:
                ((MaybeObserver) downstream).onError(e);
                break;

            default:
                SubscriptionHelper.cancel((CancellableFuture) resource);
                Disposable d = (Disposable) get();
                DisposableHelper other = DisposableHelper.DISPOSED;
                // Only the first terminal signal to swap in DISPOSED reaches downstream; later
                // errors go to RxErrorHandler.
                if (d != other && (d = (Disposable) getAndSet(other)) != other) {
                    ((SingleObserver) downstream).onError(e);
                } else {
                    RxErrorHandler.onError(e);
                }
                break;
        }
    }

    @Override
    public void onComplete() {
        switch (mode) {
            case 0:
                try {
                    ((Action) resource).run();
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    RxErrorHandler.onError(e);
                }
                lazySet(DisposableHelper.DISPOSED);
                break;

            case 1:
                // Completion switches to the Completable held in resource, subscribed through a
                // ClosureTask built from this observer and downstream.
                Completable completable = (Completable) this.resource;
                completable.subscribe(new ClosureTask(29,
                    this,
                    (CompletableObserver) downstream));
                break;

            case 3:
                Disposable d = (Disposable) get();
                // compareAndSet clears the reference only if it is unchanged and not DISPOSED, so
                // a concurrent dispose prevents the Flowable in resource from being subscribed.
                if (d != DisposableHelper.DISPOSED && compareAndSet(d, null)) {
                    Flowable mainFlowable = (Flowable) resource;
                    mainFlowable.subscribe(new CreateGroupListener((SingleObserver) downstream, this, false, 8));
                }
                break;

            case 6:
                ((MaybeObserver) downstream).onComplete();
                break;

            default:
                ((CompletableObserver) downstream).onComplete();
                break;
        }
    }

    @Override
    public void onSuccess(Object v) {
        switch (mode) {
            case 2:
                lazySet(DisposableHelper.DISPOSED);
                try {
                    ((Consumer) downstream).accept(v);
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    RxErrorHandler.onError(e);
                }
                break;

            case 3:
                ((SingleObserver) downstream).onSuccess(v);
                break;

            case 4:
                ((SingleObserver) downstream).onSuccess(v);
                break;

            case 5:
                CompletableSource cs;
                try {
                    Function f = (Function) resource;
                    // A throwing mapper or a null result is routed to this observer's onError,
                    // which in mode 5 forwards the error to downstream.
                    Object source = Objects.requireNonNull(
                        f.apply(v),
                        "The mapper returned a null CompletableSource");
                    cs = (CompletableSource) source;
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    onError(ex);
                    break;
                }

                // Disposal between mapping and subscribing stops the inner source from being
                // started.
                if (isDisposed()) {
                    break;
                }
                ((Completable) cs).subscribe(this);
                break;

            case 6:
                MaybeSource ms;
                try {
                    Function f = (Function) resource;
                    Object source = Objects.requireNonNull(
                        f.apply(v),
                        "The mapper returned a null MaybeSource");
                    ms = (MaybeSource) source;
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    onError(ex);
                    break;
                }

                if (isDisposed()) {
                    break;
                }
                ((Maybe) ms).subscribe(new PipelineHolder(
                    this,
                    (MaybeObserver) downstream,
                    false,
                    7));
                break;

            default:
                SubscriptionHelper.cancel((CancellableFuture) resource);
                DisposableHelper other = DisposableHelper.DISPOSED;
                // As on error, only the first signal to swap in DISPOSED delivers to downstream,
                // after the CancellableFuture is cancelled.
                if ((Disposable) getAndSet(other) != other) {
                    ((SingleObserver) downstream).onSuccess(v);
                }
                break;
        }
    }

}
