/*
 * Maps each upstream item to a CompletableSource, subscribes to it, and finishes the downstream
 * observer once upstream and every inner source are done. The inherited integer counts open
 * sources, starting at one for upstream; each subscription adds one, each onComplete removes one,
 * and errors reports the outcome when the count reaches zero. With delayErrors false the first
 * error disposes everything at once.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public final class FlatMapCompletableObserver
extends AtomicInteger
implements Disposable,
Observer2 {
    public final Function2 mapper;
    public final CompositeDisposable set;
    public final CompletableObserver2 actual;
    public final boolean delayErrors;
    public final DrainHelper errors;
    /**
     * Set on dispose or a fast failure so onNext stops subscribing new inner sources.
     */
    public volatile boolean done;
    public Disposable upstream;

    public FlatMapCompletableObserver(CompletableObserver2 completableObserver2, Function2 function2, boolean bl) {
        this.actual = completableObserver2;
        this.mapper = function2;
        this.delayErrors = bl;
        this.errors = new DrainHelper();
        this.set = new CompositeDisposable(0);
        // One count for the upstream itself
        this.lazySet(1);
    }

    @Override
    public final void dispose() {
        this.done = true;
        this.upstream.dispose();
        this.set.dispose();
        this.errors.terminateAndReport();
    }

    @Override
    public final boolean isDisposed() {
        return this.upstream.isDisposed();
    }

    @Override
    public final void onComplete() {
        if (this.decrementAndGet() != 0) return;
        this.errors.terminateTo(this.actual);
    }

    @Override
    public final void onError(Throwable throwable) {
        boolean bl = this.errors.addError(throwable);
        // If addError did not accept the error, the call does nothing more.
        if (!bl) return;
        if (!this.delayErrors) {
            this.done = true;
            this.upstream.dispose();
            this.set.dispose();
            this.errors.terminateTo(this.actual);
            return;
        }
        // With delayErrors, an error only closes its own source, like a completion.
        if (this.decrementAndGet() != 0) return;
        this.errors.terminateTo(this.actual);
    }

    @Override
    public final void onNext(Object object) {
        CompletableSource completableSource;
        try {
            Object mapped = this.mapper.apply(object);
            Objects.requireNonNull(mapped, "The mapper returned a null CompletableSource");
            completableSource = (CompletableSource) mapped;
        }
        catch (Throwable throwable) {
            ErrorReporter.throwIfFatal(throwable);
            // A mapper failure ends upstream before being reported as an error.
            this.upstream.dispose();
            this.onError(throwable);
            return;
        }
        // Counted before subscribing so the total cannot reach zero while this inner source is
        // still pending.
        this.getAndIncrement();
        InnerCompletableObserver inner = new InnerCompletableObserver(this, 7);
        boolean bl = this.done;
        if (bl) return;
        bl = this.set.add(inner);
        if (!bl) return;
        ((CompletableBase) completableSource).subscribe(inner);
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        boolean bl = DisposableHelper.validate(this.upstream, disposable);
        // Only the first valid Disposable is kept; the downstream then receives this object to
        // cancel the whole chain.
        if (!bl) return;
        this.upstream = disposable;
        this.actual.onSubscribe(this);
    }
}
