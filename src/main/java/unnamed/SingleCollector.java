/*
 * Collects every item of an upstream into one container through the accumulator, then on
 * completion maps the container with the finisher and delivers that single result to the
 * downstream. The done flag makes the first terminal event win, and replacing upstream with the
 * CANCELLED marker after termination or disposal is what isDisposed reports.
 */
package unnamed;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class SingleCollector implements BasicObserver, Disposable
{
    public final SingleObserver downstream;
    public Subscription upstream;
    /**
     * After it is set, further items and completions are dropped and late errors go to
     * Errors.dispatch.
     */
    public boolean done;
    public Object value;
    public final BiConsumer accumulator;
    public final Function finisher;
    
    public SingleCollector(final SingleObserver downstream, final Object value, final BiConsumer accumulator, final Function finisher) {
        this.downstream = downstream;
        this.value = value;
        this.accumulator = accumulator;
        this.finisher = finisher;
    }
    
    @Override
    public final void dispose() {
        this.upstream.cancel();
        this.upstream = FutureHelper.CANCELLED;
    }
    
    @Override
    public final boolean isDisposed() {
        return this.upstream == FutureHelper.CANCELLED;
    }
    
    @Override
    public final void onComplete() {
        final SingleObserver downstream = this.downstream;
        if (this.done) {
            return;
        }
        this.done = true;
        this.upstream = FutureHelper.CANCELLED;
        final Object value = this.value;
        // Cleared before the finisher runs so the container is not kept after completion.
        this.value = null;
        final Object objectRequireNonNull;
        try {
            // A null finisher result becomes a NullPointerException delivered through onError.
            objectRequireNonNull = Objects.requireNonNull(this.finisher.apply(value), "The finisher returned a null value");
        }
        catch (final Throwable t) {
            ErrorReporter.throwIfFatal(t);
            downstream.onError(t);
            return;
        }
        downstream.onSuccess(objectRequireNonNull);
    }
    
    @Override
    public final void onError(final Throwable t) {
        if (this.done) {
            Errors.dispatch(t);
            return;
        }
        this.done = true;
        this.upstream = FutureHelper.CANCELLED;
        this.value = null;
        this.downstream.onError(t);
    }
    
    @Override
    public final void onNext(final Object o) {
        if (this.done) {
            return;
        }
        try {
            this.accumulator.accept(this.value, o);
        }
        catch (final Throwable t) {
            ErrorReporter.throwIfFatal(t);
            // Upstream is cancelled before onError sets done, so no more items are pushed into the
            // failed container.
            this.upstream.cancel();
            this.onError(t);
        }
    }
    
    @Override
    public final void onSubscribe(final Subscription upstream) {
        if (FutureHelper.validate(this.upstream, upstream)) {
            this.upstream = upstream;
            this.downstream.onSubscribe(this);
            // Requests without limit because items are folded into the container as they arrive.
            upstream.request(Long.MAX_VALUE);
        }
    }
}
