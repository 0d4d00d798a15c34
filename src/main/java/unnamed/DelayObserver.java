/*
 * RxJava observer that passes each upstream signal to downstream through a scheduler after a fixed
 * delay, and serves as the downstream's disposable.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.TimeUnit;

public final class DelayObserver implements Observer, Disposable {
   public final Observer downstream;
   public final long delay;
   public final TimeUnit unit;
   public final PeriodicScheduler scheduler;
   public final boolean delayError;
   public Disposable upstream;

   public DelayObserver(Observer downstream, long delay, TimeUnit unit, PeriodicScheduler scheduler, boolean delayError) {
      this.downstream = downstream;
      this.delay = delay;
      this.unit = unit;
      this.scheduler = scheduler;
      this.delayError = delayError;
   }

   @Override
   public final void onSubscribe(Disposable disposable) {
      // validate accepts only the first subscription, so downstream receives onSubscribe once.
      if(DisposableHelper.validate(this.upstream, disposable)) {
         this.upstream = disposable;
         this.downstream.onSubscribe(this);
      }

   }

   @Override
   public final void onNext(Object value) {
      DispatchTask task = new DispatchTask(this, value, false, 16);
      this.scheduler.scheduleDelayed(task, this.delay, this.unit);
   }

   @Override
   public final void onError(Throwable error) {
      DispatchTask task = new DispatchTask(this, error, false, 15);
      long errorDelay;
      // Errors wait the same delay only when delayError is set; otherwise they are scheduled with
      // no delay.
      if(this.delayError) {
         errorDelay = this.delay;
      } else {
         errorDelay = 0L;
      }

      this.scheduler.scheduleDelayed(task, errorDelay, this.unit);
   }

   @Override
   public final void onComplete() {
      LongPressRunnable task = new LongPressRunnable(this, 28);
      this.scheduler.scheduleDelayed(task, this.delay, this.unit);
   }

   @Override
   public final void dispose() {
      this.upstream.dispose();
      this.scheduler.dispose();
   }

   /**
    * Disposed state is read from the scheduler, not from upstream.
    */
   @Override
   public final boolean isDisposed() {
      return this.scheduler.isDisposed();
   }
}
