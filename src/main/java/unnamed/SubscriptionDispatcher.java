/*
 * Subscribes a downstream observer to the source through a wrapper picked by mode, each wrapper
 * given the scheduler function. Mode 0 uses ScheduledObserver with kind 1, mode 1 uses
 * MultiModeObserver with kind 6, and every other mode uses ScheduledObserver with kind 2. Nothing
 * subscribes to the source until subscribeActual runs.
 */
package unnamed;

public final class SubscriptionDispatcher extends SingleSource {
    public final int mode;
    public final BaseObservable source;
    public final Function2 scheduler;

    public SubscriptionDispatcher(BaseObservable source, Function2 scheduler, int mode) {
        this.mode = mode;
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    public final void subscribeActual(CompletableObserver observer) {
        switch (this.mode) {
            case 0: {
                this.source.subscribe(new ScheduledObserver(observer, this.scheduler, 1));
                break;
            }
            case 1: {
                this.source.subscribe(new MultiModeObserver(6, observer, this.scheduler));
                break;
            }
            default: {
                this.source.subscribe(new ScheduledObserver(observer, this.scheduler, 2));
            }
        }
    }
}
