/*
 * Subscribes to source again each time a terminal event is handed to emitter, and passes values
 * and the final terminal event downstream. The drain loop does the subscribing, and wip keeps it
 * to one thread at a time. The synchronous flag marks an active subscription. Kind 0 repeats on
 * completion and ends on error; kind 1 does the opposite. Downstream is reached only through
 * HalfSerializer, which uses this object's own counter together with upstreamRef.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

// Kind 0 signals the emitter when the source completes, kind 1 when it fails.
public final class ConcatLoopSubscriber extends AtomicInteger implements Observer, Disposable {
    public final Observer downstream;
    /**
     * Receives 0 when a kind 0 source completes, or the Throwable when a kind 1 source fails.
     */
    public final Subject emitter;
    public final AtomicReference innerObserver;
    public final int kind;
    public final ObservableSource source;
    /**
     * True while a subscription to source is active. drain subscribes only when it is false, and
     * the hand-off paths clear it before notifying emitter.
     */
    public volatile boolean synchronous;
    public final AtomicThrowable upstreamRef;
    public final AtomicReference upstream;
    /**
     * Counts drain requests. It is kept apart from the AtomicInteger this class extends, because
     * HalfSerializer uses that one.
     */
    public final AtomicInteger wip;

    public ConcatLoopSubscriber(Observer downstream, Subject emitter, ObservableSource source, int kind) {

        this.kind = kind;
        // Both branches build the same state; only the kind passed to InnerRepeatObserver differs.
        switch (kind) {
            case 1:

                this.downstream = downstream;
                this.emitter = emitter;
                this.source = source;
                this.wip = new AtomicInteger();
                this.upstreamRef = new AtomicThrowable();
                this.innerObserver = new InnerRepeatObserver(this, 1);
                this.upstream = new AtomicReference<>();
                return;
            default:

                this.downstream = downstream;
                this.emitter = emitter;
                this.source = source;
                this.wip = new AtomicInteger();
                this.upstreamRef = new AtomicThrowable();
                this.innerObserver = new InnerRepeatObserver(this, 0);
                this.upstream = new AtomicReference<>();
                return;
        }
    }

    @Override
    public final void onSubscribe(Disposable disposable) {

        // In kind 0, onComplete resets upstream to null, so setOnce finds the slot empty on each
        // new subscription.
        switch (kind) {
            case 0:
                DisposableHelper.setOnce(upstream, disposable);
                break;
            default:
                DisposableHelper.replace(upstream, disposable);
                break;
        }
    }

    @Override
    public final void onNext(Object value) {

        switch (kind) {
            case 0:
                // Both kinds serialize values the same way, so events from different threads still
                // reach downstream one at a time.
                HalfSerializer.onNext(downstream, value, this, upstreamRef);
                break;
            default:
                HalfSerializer.onNext(downstream, value, this, upstreamRef);
                break;
        }
    }

    @Override
    public final void onComplete() {

        switch (kind) {
            case 0:
                // The slot is cleared so the next subscribe can store a new upstream, and
                // synchronous is reset before emitter hears of it, so a drain it triggers will
                // resubscribe.
                DisposableHelper.replace(upstream, null);
                synchronous = false;
                emitter.onNext(0);
                break;
            default:
                // Completion in kind 1 ends the whole chain, so the inner observer is disposed
                // before downstream completes.
                DisposableHelper.dispose((InnerRepeatObserver) innerObserver);
                HalfSerializer.onComplete(downstream, this, upstreamRef);
                break;
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        switch (kind) {
            case 0:
                // An error in kind 0 ends the chain instead of causing a repeat.
                DisposableHelper.dispose((InnerRepeatObserver) innerObserver);

                HalfSerializer.onError(downstream, throwable, this, upstreamRef);
                break;
            default:
                // This is the same hand-off as a kind 0 completion, except that the error itself
                // goes to emitter.
                DisposableHelper.replace(upstream, null);

                synchronous = false;
                emitter.onNext(throwable);
                break;
        }
    }

    public final void drain() {

        switch (kind) {
            case 0:
                // Only the caller that lifts wip from 0 runs the loop, and the loop repeats until
                // every increment is consumed. For example, if a second drain arrives while the
                // first is subscribing, wip goes from 1 to 2 and the first caller makes one more
                // pass.
                if (wip.getAndIncrement() == 0) {
                    do {
                        if (isDisposed()) return;

                        if (!synchronous) {
                            synchronous = true;
                            // Subscribing may call onComplete or onError at once, and those can
                            // request another drain. The wip counter turns that into another pass
                            // of this loop instead of recursion.
                            source.subscribe(this);
                        }
                    } while (wip.decrementAndGet() != 0);
                }
                break;
            default:
                if (wip.getAndIncrement() == 0) {
                    do {
                        if (isDisposed()) return;

                        if (!synchronous) {
                            synchronous = true;
                            source.subscribe(this);
                        }
                    } while (wip.decrementAndGet() != 0);
                }
                break;

        }

    }

    @Override
    public final boolean isDisposed() {
        switch (kind) {
            case 0: {
                // Disposal is judged from the upstream slot alone.
                return DisposableHelper.isDisposed((Disposable) upstream.get());
            }
            default: {
                return DisposableHelper.isDisposed((Disposable) upstream.get());
            }
        }
    }

    @Override
    public final void dispose() {
        switch (kind) {
            case 0: {
                // Disposes both the source subscription and the inner observer, whichever the
                // kind.
                DisposableHelper.dispose(upstream);
                DisposableHelper.dispose((InnerRepeatObserver) innerObserver);
                break;
            }
            default: {
                DisposableHelper.dispose(upstream);
                DisposableHelper.dispose((InnerRepeatObserver) innerObserver);
                break;
            }
        }
    }

}
