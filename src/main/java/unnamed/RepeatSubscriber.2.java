package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The AtomicInteger value counts pending drain requests so only one resubscribe loop runs at a
 * time.
 */
public final class RepeatSubscriber extends AtomicInteger implements Observer {
   public final Observer downstream;
   public final SequentialDisposable arbiter;
   public final ObservableSource source;
   public long remaining;

   public RepeatSubscriber(Observer downstream, long remaining, SequentialDisposable arbiter, ObservableSource source) {
      this.downstream = downstream;
      this.arbiter = arbiter;
      this.source = source;
      this.remaining = remaining;
   }

   @Override
   public final void onComplete() {
      long current = this.remaining;
      // Long.MAX_VALUE means repeat forever and is never decremented.
      if (current != Long.MAX_VALUE) {
         this.remaining = current - 1L;
      }

      // Tests the value before decrementing; with 2, the source runs twice more before completion.
      if (current != 0L) {
         this.drain();
      } else {
         this.downstream.onComplete();
      }

   }

   @Override
   public final void onError(Throwable error) {
      this.downstream.onError(error);
   }

   @Override
   public final void onNext(Object item) {
      this.downstream.onNext(item);
   }

   @Override
   public final void onSubscribe(Disposable disposable) {
      DisposableHelper.replace(this.arbiter, disposable);
   }

   public final void drain() {
      if (this.getAndIncrement() == 0) {
         int missed = 1;

         do {
            // Stops resubscribing once the shared disposable is disposed.
            if (this.arbiter.isDisposed()) {
               return;
            }

            this.source.subscribe(this);
            // Subtracts the handled requests; a completion arriving during subscribe keeps the
            // loop going.
            missed = this.addAndGet(-missed);
         } while(missed != 0);
      }

   }
}
