/*
 * Observer that forwards signals to a downstream observer until it is disposed, and runs the
 * disposal work as a task on a given scheduler. The inherited boolean is the disposed flag.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SafeObserver extends AtomicBoolean implements Observer2, Disposable {
    public final Observer2 downstream;
    public final Scheduler scheduler;
    public Disposable upstream;

    public SafeObserver(Observer2 observer2, Scheduler scheduler) {
        this.downstream = observer2;
        this.scheduler = scheduler;
    }

    @Override
    public final void dispose() {
        // compareAndSet lets only the first call schedule the task; later calls do nothing.
        if (compareAndSet(false, true)) {
            this.scheduler.schedule(new LongPressRunnable(this, 29));
        }
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        // validate rejects a second upstream, so only the first one is kept and announced.
        if (DisposableHelper.validate(this.upstream, disposable)) {
            this.upstream = disposable;
            // The downstream receives this wrapper, so its dispose calls go through the scheduler
            // path.
            this.downstream.onSubscribe(this);
        }
    }

    @Override
    public final boolean isDisposed() {
        return get();
    }

    @Override
    public final void onNext(Object obj) {
        if (get()) {
            return;
        }
        this.downstream.onNext(obj);
    }

    @Override
    public final void onError(Throwable th) {
        if (get()) {
            // An error that arrives after disposal goes to the global RxErrorHandler instead of
            // the downstream.
            RxErrorHandler.onError(th);
        } else {
            this.downstream.onError(th);
        }
    }

    @Override
    public final void onComplete() {
        if (get()) {
            return;
        }
        this.downstream.onComplete();
    }
}
