/*
 * Wraps a downstream observer and runs a side-effect callback before forwarding each next, error
 * and complete signal, then a finally action after either terminal signal. The done flag makes the
 * first terminal signal win: a later next or complete is dropped, and a later error goes to cu7.a.
 * onSubscribe must come first, because dispose, isDisposed and the error path of onNext all use
 * upstream.
 */
package unnamed;

public final class CallbackObserver implements id4, gc1 {
    public final id4 downstream;
    public final ct0 onNextAction;
    public final ct0 onErrorAction;
    public final u5 onCompleteAction;
    public final u5 onFinallyAction;
    public gc1 upstream;
    public boolean done;

    public CallbackObserver(final id4 downstream, final ct0 onNextAction, final ct0 onErrorAction, final u5 onCompleteAction, final u5 onFinallyAction) {
        this.downstream = downstream;
        this.onNextAction = onNextAction;
        this.onErrorAction = onErrorAction;
        this.onCompleteAction = onCompleteAction;
        this.onFinallyAction = onFinallyAction;
    }

    @Override
    public final void dispose() {
        this.upstream.dispose();
    }

    @Override
    public final boolean isDisposed() {
        return this.upstream.isDisposed();
    }

    @Override
    public final void onComplete() {
        if (this.done) {
            return;
        }
        // done is set only after the complete callback succeeds, so a failure can still be
        // delivered through onError, which then marks the stream done.
        try {
            this.onCompleteAction.run();
        }
        catch (Throwable t) {
            pd7.a(t);
            this.onError(t);
            return;
        }
        this.done = true;
        this.downstream.onComplete();
        try {
            this.onFinallyAction.run();
        }
        catch (Throwable t2) {
            pd7.a(t2);
            cu7.a(t2);
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        if (this.done) {
            cu7.a(throwable);
            return;
        }
        // Marked done before the callback runs, so an error raised while handling this one is not
        // delivered a second time.
        this.done = true;
        try {
            this.onErrorAction.accept(throwable);
        }
        catch (Throwable t) {
            pd7.a(t);
            // When the error callback itself fails, both throwables are passed on together in a
            // kq0 in place of the original error.
            throwable = new kq0(throwable, t);
        }
        this.downstream.onError(throwable);
        try {
            this.onFinallyAction.run();
        }
        catch (Throwable t2) {
            pd7.a(t2);
            cu7.a(t2);
        }
    }

    @Override
    public final void onNext(final Object o) {
        if (this.done) {
            return;
        }
        try {
            this.onNextAction.accept(o);
        }
        catch (Throwable t) {
            pd7.a(t);
            // Disposes upstream before reporting, so no more items arrive for an observer that has
            // already failed.
            this.upstream.dispose();
            this.onError(t);
            return;
        }
        this.downstream.onNext(o);
    }

    @Override
    public final void onSubscribe(final gc1 upstream) {
        // Upstream is stored and downstream is told only when mc1.validate accepts the pair of
        // current and new upstream.
        if (mc1.validate(this.upstream, upstream)) {
            this.upstream = upstream;
            this.downstream.onSubscribe(this);
        }
    }
}
