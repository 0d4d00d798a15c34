/*
 * Keeps a source observable with a delay, time unit, scheduler and error-delay flag. On
 * subscription it gives the downstream observer a disposable, then subscribes an intermediate
 * listener built from this operator to the source.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Operator that delays the event arrival.
 *
 */
public final class ObservableDelay extends BaseObservable {
  public final long delay;
  public final TimeUnit unit;
  public final Scheduler scheduler;
  public final boolean delayError;
  public final BaseObservable source;

  public ObservableDelay(BaseObservable source, long delay, TimeUnit unit, Scheduler scheduler, boolean delayError) {
    this.source = source;
    this.delay = delay;
    this.unit = unit;
    this.scheduler = scheduler;
    this.delayError = delayError;
  }

  @Override
  public void subscribeActual(SingleObserver observer) {
    SequentialDisposable disposable = new SequentialDisposable(2);
    // The observer gets the disposable before the source is subscribed, so it can cancel even if
    // the source emits at once.
    observer.onSubscribe(disposable);

    CopyGroupListener listener = new CopyGroupListener(12, this, disposable, observer, false);
    source.subscribe(listener);
  }
}
