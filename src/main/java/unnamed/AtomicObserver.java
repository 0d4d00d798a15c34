/*
 * Observer that keeps its upstream Disposable in its own AtomicReference slot and forwards
 * subscription and errors to a SingleObserver downstream. onSubscribe stores the upstream once and
 * passes this object downstream as its Disposable only if that store succeeds. When the upstream
 * completes or succeeds, source is subscribed with a CreateGroupListener wrapping this and the
 * downstream, so downstream gets its result through that second subscription. Every branch chosen
 * by kind runs the same call.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicObserver extends AtomicReference implements CompletableObserver2, Disposable, SingleObserver {

    public final int kind;
    public final SingleObserver downstream;
    public final BaseObservable source;

    public AtomicObserver(SingleObserver actual, BaseObservable source, int kind) {
        super();
        this.kind = kind;
        this.downstream = actual;
        this.source = source;
    }

    public final void dispose() {
        switch (kind) {
            case 0:{
                DisposableHelper.dispose(this);
                break;
            }
            default:{
                DisposableHelper.dispose(this);
                break;
            }
        }
    }

    public final boolean isDisposed() {

        switch (kind){

            case 0:{
                Disposable current = (Disposable)this.get();
                return DisposableHelper.isDisposed(current);
            }

            default:{
                return DisposableHelper.isDisposed((Disposable)get());
            }

        }

    }

    public void onComplete() {
        this.source.subscribe(new CreateGroupListener(this, this.downstream, false, 26));
    }

    public final void onError(Throwable e) {

        int kind = this.kind;
        SingleObserver downstream = this.downstream;
        switch (kind){

            case 0:{
                downstream.onError(e);
                break;
            }

            default:{
                downstream.onError(e);
                break;
            }

        }

    }

    public final void onSubscribe(Disposable d) {

        int kind = this.kind;
        SingleObserver downstream = this.downstream;
        switch (kind){

            case 0:{
                // setOnce accepts only the first upstream, so downstream receives onSubscribe at
                // most once from this object.
                if (DisposableHelper.setOnce(this, d)) {
                    downstream.onSubscribe(this);
                }
                break;
            }

            default:{
                if(DisposableHelper.setOnce(this, d))
                    downstream.onSubscribe(this);

                break;
            }

        }

    }

    /**
     * The value t is not forwarded; downstream receives what source emits instead.
     */
    public void onSuccess(Object t) {
        this.source.subscribe(new CreateGroupListener(this, this.downstream, false, 26));
    }
}
