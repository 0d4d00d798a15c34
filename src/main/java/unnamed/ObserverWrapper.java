/*
 * RxJava Observer that forwards events to a downstream observer and is itself a Disposable. It
 * keeps the upstream disposable in a separate reference and uses its own AtomicReference value as
 * a second slot. Kind 0 only stores the upstream and passes each signal straight through. Other
 * kinds announce themselves to the downstream on the first subscription and dispose before
 * forwarding a terminal event.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public final class ObserverWrapper extends AtomicReference implements Observer, Disposable {
    public final int kind;
    public final Observer downstream;
    /**
     * This slot is filled at most once, by onSubscribe.
     */
    public final AtomicReference upstream;

    public ObserverWrapper(Observer observer, int mode) {
        this.kind = mode;
        this.downstream = observer;
        this.upstream = new AtomicReference<>();
    }

    @Override
    public final void dispose() {
        switch (this.kind) {
            case 0:
                DisposableHelper.dispose(this.upstream);
                // Disposes both the upstream slot and this object's own slot.
                DisposableHelper.dispose(this);
                break;
            default:
                DisposableHelper.dispose(this.upstream);
                DisposableHelper.dispose(this);
                break;
        }
    }

    @Override
    public final boolean isDisposed() {
        switch (this.kind) {
            case 0:
                // Kind 0 reports disposal from its own slot; other kinds check the upstream slot.
                return DisposableHelper.isDisposed((Disposable) get());
            default:
                return this.upstream.get() == DisposableHelper.DISPOSED;
        }
    }

    @Override
    public final void onComplete() {
        switch (this.kind) {
            case 0:
                this.downstream.onComplete();
                break;
            default:
                // Disposing first releases the upstream and makes isDisposed true before the
                // downstream sees the terminal event.
                dispose();
                this.downstream.onComplete();
                break;
        }
    }

    @Override
    public final void onError(Throwable th) {
        switch (this.kind) {
            case 0:
                this.downstream.onError(th);
                break;
            default:
                dispose();
                this.downstream.onError(th);
                break;
        }
    }

    @Override
    public final void onNext(Object obj) {
        switch (this.kind) {
            case 0:
                this.downstream.onNext(obj);
                break;
            default:
                this.downstream.onNext(obj);
                break;
        }
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        switch (this.kind) {
            case 0:
                // Kind 0 stores the upstream but does not call onSubscribe on the downstream.
                DisposableHelper.setOnce(this.upstream, disposable);
                break;
            default:
                // setOnce rejects a second subscription, so the downstream receives onSubscribe at
                // most once.
                if (DisposableHelper.setOnce(this.upstream, disposable)) {
                    this.downstream.onSubscribe(this);
                    break;
                }
                break;
        }
    }
}
