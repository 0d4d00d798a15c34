/*
 * Reactive observer whose mode picks the behaviour. Mode 0 switches to a fallback source on its
 * first completion, and the other non-2 modes map a success value to a new source and subscribe to
 * it. Mode 2 wraps one upstream Disposable and disposes itself on terminal events. Outside mode 2
 * this AtomicReference holds the current upstream Disposable; in mode 2 the upstream field holds
 * it.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class MultiModeSubscriber extends AtomicReference implements Observer2, CompletableObserver2, Disposable, CompletableObserver, SingleObserver {
    public final int mode;
    public final Observer2 downstream;
    public Object upstream;

    /**
     * upstream holds the fallback source in mode 0 and the mapping function in the success-mapping
     * modes.
     */
    public MultiModeSubscriber(Observer2 downstream, Object upstream, int i) {
        this.mode = i;
        this.upstream = upstream;
        this.downstream = downstream;
    }

    public MultiModeSubscriber(Observer2 downstream) {
        // upstream starts null and is filled by the first onSubscribe that
        // DisposableHelper.validate accepts.
        this.mode = 2;
        this.downstream = downstream;
    }

    @Override
    public final void dispose() {
        switch (this.mode) {
            // Disposes the wrapped upstream first, then this holder.
            case 2:
                ((Disposable) this.upstream).dispose();
                DisposableHelper.dispose(this);
                return;
            default:
                DisposableHelper.dispose(this);
                return;
        }
    }

    @Override
    public final boolean isDisposed() {
        switch (this.mode) {
            case 2:
                return ((Disposable) this.upstream).isDisposed();
            default:
                // Outside mode 2, the answer comes from whatever Disposable this reference
                // currently holds.
                return DisposableHelper.isDisposed((Disposable) get());
        }
    }

    @Override
    public final void onNext(Object obj) {
        Observer2 downstream = this.downstream;
        switch (this.mode) {
            default:
                downstream.onNext(obj);
                return;
        }
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        switch (this.mode) {
            case 2:
                if (DisposableHelper.validate((Disposable) this.upstream, disposable)) {
                    this.upstream = disposable;
                    // Downstream receives this object rather than the raw upstream, so its dispose
                    // calls go through the mode 2 branch of dispose.
                    this.downstream.onSubscribe(this);
                }
                return;
            default:
                // Each new upstream is stored here, including a fallback or mapped source
                // subscribed later, so dispose and isDisposed act on the current one.
                DisposableHelper.replace(this, disposable);
                return;
        }
    }

    @Override
    public void onSuccess(Object obj) {
        SubscribableSource q;
        Observer2 downstream = this.downstream;
        switch (this.mode) {
            case 1:
                try {
                    Object apply = ((Mapper) this.upstream).apply(obj);
                    // A null result becomes a NullPointerException, which the catch sends to
                    // onError instead of subscribing.
                    Objects.requireNonNull(apply, "The mapper returned a null Publisher");
                    q = (SubscribableSource) apply;
                } catch (Throwable th) {
                    ExceptionHelper.throwIfFatal(th);
                    downstream.onError(th);
                    return;
                }
                break;
            default:
                try {
                    Object apply2 = ((Function2) this.upstream).apply(obj);
                    Objects.requireNonNull(apply2, "The mapper returned a null Publisher");
                    q = (SubscribableSource) apply2;
                } catch (Throwable th2) {
                    ExceptionHelper.throwIfFatal(th2);
                    downstream.onError(th2);
                    return;
                }
                break;
        }
        // If dispose ran between mapping and this check, the new source is never subscribed.
        if (isDisposed()) {
            return;
        }
        q.subscribe(this);
    }

    @Override
    public final void onError(Throwable th) {
        Observer2 downstream = this.downstream;
        switch (this.mode) {
            case 2:
                // Mode 2 marks itself disposed before passing the error on; the other modes
                // forward it unchanged.
                DisposableHelper.dispose(this);
                downstream.onError(th);
                return;
            default:
                downstream.onError(th);
                return;
        }
    }

    @Override
    public final void onComplete() {
        Observer2 downstream = this.downstream;
        switch (this.mode) {
            case 0:
                // Switch to the fallback source once, on first completion
                SubscribableSource source = (SubscribableSource) this.upstream;
                // upstream is cleared before subscribing, so the fallback's own completion takes
                // the null branch and completes downstream. The switch therefore happens at most
                // once.
                if (source == null) {
                    downstream.onComplete();
                    return;
                } else {
                    this.upstream = null;
                    source.subscribe(this);
                    return;
                }
            case 2:
                DisposableHelper.dispose(this);
                downstream.onComplete();
                return;
            default:
                downstream.onComplete();
                return;
        }
    }
}
