/*
 * Single observer with two modes, chosen by constructor. Mode 0 is built with a source and a
 * SequentialDisposable. When run, it subscribes itself to that source and keeps the upstream
 * disposable in this reference, and disposal clears both. Mode 1 is built with a worker. It
 * forwards itself downstream on subscribe, and disposal hands the upstream disposable to a worker
 * task that disposes it there. In both modes, success and error pass straight to the downstream
 * observer.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class SubscribeOnObserver extends AtomicReference implements SingleObserver, Disposable, Runnable {
    public final Object arbiter;
    /**
     * In mode 0, the source to subscribe to; in mode 1, the upstream disposable that dispose hands
     * to run.
     */
    public Object upstream;
    public final int mode;
    public final SingleObserver downstream;

    public SubscribeOnObserver(SingleObserver observer, BaseObservable observable) {
        this.mode = 0;
        this.downstream = observer;
        this.upstream = observable;
        this.arbiter = new SequentialDisposable(2);
    }

    public final void dispose() {
        int mode = this.mode;
        Object obj = this.arbiter;
        switch (mode) {
            case 0:
            default:
                DisposableHelper.dispose(this);
                SequentialDisposable sequentialDisposable = (SequentialDisposable) obj;
                DisposableHelper.dispose(sequentialDisposable);
                return;
            case 1:
                DisposableHelper disposableHelper = DisposableHelper.DISPOSED;
                // Swapping in DISPOSED means a repeated dispose sees the marker and schedules
                // nothing more.
                Disposable andSet = (Disposable) getAndSet(disposableHelper);
                if (andSet != disposableHelper) {
                    this.upstream = andSet;
                    ((Worker) obj).schedule(this);
                    return;
                }
                return;
        }
    }

    public final boolean isDisposed() {
        switch (this.mode) {
            case 0:
            default:
                return DisposableHelper.isDisposed((Disposable) get());
            case 1:
                return DisposableHelper.isDisposed((Disposable) get());
        }
    }

    public final void onError(Throwable th) {
        int mode = this.mode;
        SingleObserver singleObserver = this.downstream;
        switch (mode) {
            case 0:
            default:
                singleObserver.onError(th);
                return;
            case 1:
                singleObserver.onError(th);
                return;
        }
    }

    public final void onSubscribe(Disposable disposable) {
        switch (this.mode) {
            case 0:
            default:
                // Mode 0 sends no signal downstream here; it only sets the stored reference.
                DisposableHelper.setOnce(this, disposable);
                return;
            case 1:
                // Only a successful first set hands this observer downstream as its disposable.
                if (DisposableHelper.setOnce(this, disposable)) {
                    this.downstream.onSubscribe(this);
                    return;
                }
                return;
        }
    }

    public final void onSuccess(Object obj) {
        int mode = this.mode;
        SingleObserver singleObserver = this.downstream;
        switch (mode) {
            case 0:
            default:
                singleObserver.onSuccess(obj);
                return;
            case 1:
                singleObserver.onSuccess(obj);
                return;
        }
    }

    public final void run() {
        switch (this.mode) {
            case 0:
            default:
                ((BaseObservable) this.upstream).subscribe(this);
                return;
            case 1:
                ((Disposable) this.upstream).dispose();
                return;
        }
    }

    public SubscribeOnObserver(SingleObserver observer, Worker scheduler) {
        this.mode = 1;
        this.downstream = observer;
        this.arbiter = scheduler;
    }
}
