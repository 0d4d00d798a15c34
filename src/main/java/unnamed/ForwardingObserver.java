/*
 * Inner observer that relays items to a downstream observer and reports its own termination to a
 * parent operator chosen by mode: 0 a ConcatParent, 1 a SwitchParent, 2 a ConcatMapParent, and any
 * other value a FlatMapParent. The AtomicReference value holds this observer's own upstream
 * Disposable. On completion it clears the parent's active flag and lets the parent drain. On
 * error, the two concat modes record the error and, unless errors are delayed, dispose the
 * parent's upstream before draining; the other modes dispose the parent and fail the downstream at
 * once.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class ForwardingObserver extends AtomicReference implements Observer {

    // Selects which kind of parent this observer reports to
    public final int mode;

    public final Observer downstream;

    /**
     * Cast in the callbacks to the parent type matching mode, so mode must agree with the parent's
     * runtime type or the casts throw ClassCastException.
     */
    public final AtomicInteger parent;

    public ForwardingObserver(Observer downstream, AtomicInteger parent, int mode) {
        this.mode = mode;
        this.downstream = downstream;
        this.parent = parent;
    }

    @Override
    public final void onSubscribe(Disposable d) {
        // replace installs the new Disposable without disposing the previous one.
        DisposableHelper.replace(this, d);
    }

    @Override
    public final void onNext(Object t) {
        switch (mode) {
            case 0:
                downstream.onNext(t);
                break;

            case 1:
                ((DownstreamObserver) downstream).onNext(t);
                break;

            case 2:
                downstream.onNext(t);
                break;

            default:
                ((DownstreamObserver) downstream).onNext(t);
        }
    }

    @Override
    public final void onError(Throwable t) {
        switch (mode) {
            case 0:
                ConcatParent concatParent = (ConcatParent) parent;
                // Nothing further happens when tryAddError refuses the error.
                if (concatParent.errors.tryAddError(t)) {
                    if (!concatParent.delayErrors) {
                        concatParent.upstream.dispose();
                    }
                    // active is cleared first, so drain runs with this inner observer already
                    // marked finished.
                    concatParent.active = false;
                    concatParent.drain();
                }
                break;

            case 1:
                ((SwitchParent)parent).dispose();
                ((DownstreamObserver) downstream).onError(t);
                break;

            case 2:
                ConcatMapParent concatMapParent = (ConcatMapParent) parent;
                if (concatMapParent.errors.tryAddError(t)) {
                    if (!concatMapParent.delayErrors) {
                        concatMapParent.upstream.dispose();
                    }
                    concatMapParent.active = false;
                    concatMapParent.drain();
                }
                break;

            default:
                ((FlatMapParent)parent).dispose();
                ((DownstreamObserver) downstream).onError(t);
                break;
        }
    }

    @Override
    public final void onComplete() {
        switch (mode) {
            case 0:
                ConcatParent concatParent = (ConcatParent) this.parent;
                concatParent.active = false;
                concatParent.drain();
                break;

            case 1:
                SwitchParent switchParent = (SwitchParent) parent;
                switchParent.active = false;
                switchParent.drain();
                break;

            case 2:
                ConcatMapParent concatMapParent = (ConcatMapParent) this.parent;
                concatMapParent.active = false;
                concatMapParent.drain();
                break;

            default:
                FlatMapParent flatMapParent = (FlatMapParent) parent;
                flatMapParent.active = false;
                // getAndIncrement works as a work-in-progress guard: only the call that finds 0
                // schedules the parent on its worker, and other calls just leave their increment
                // for the pass already pending.
                if ((flatMapParent.getAndIncrement() != 0)) {
                    return;
                }

                FlatMapAdapter mainAdapter = flatMapParent.worker;
                mainAdapter.schedule(flatMapParent);
                break;
        }
    }
}
