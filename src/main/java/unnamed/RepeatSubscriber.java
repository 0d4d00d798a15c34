/*
 * Resubscribes to a source after each completion until a repeat count runs out, for backpressured
 * subscribers (outer class) and plain observers (RepeatObserver). Items and errors pass straight
 * downstream, and only onComplete chooses between another round and finishing. The inherited
 * integer serialises resubscription, so a source that completes synchronously loops instead of
 * recursing. The arbiter gives the downstream one subscription or disposable across all rounds.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class RepeatSubscriber extends AtomicInteger implements StreamSubscriber {
    public final StreamSubscriber downstream;
    public final SwitchableSubscription arbiter;
    public final Observable2 source;
    /**
     * Repeats still allowed; Long.MAX_VALUE means without end and is never decremented.
     */
    public long remaining;
    /**
     * Items delivered in the current round, reported to the arbiter and reset to zero before the
     * next subscribe.
     */
    public long produced;

    public RepeatSubscriber(StreamSubscriber subscriber, long j, SwitchableSubscription sequentialSubscription, Observable2 flowable) {
        this.downstream = subscriber;
        this.arbiter = sequentialSubscription;
        this.source = flowable;
        this.remaining = j;
    }

    public final void resubscribe() {
        if (getAndIncrement() == 0) {
            int i = 1;
            // A cancelled arbiter stops the loop without subscribing again.
            while (!this.arbiter.cancelled) {
                long j = this.produced;
                if (j != 0) {
                    this.produced = 0L;
                    this.arbiter.produced(j);
                }
                this.source.subscribe(this);
                // Subtracts the passes handled; a nonzero result means completions arrived during
                // subscribe.
                i = addAndGet(-i);
                if (i == 0) {
                    return;
                }
            }
        }
    }

    public final void onComplete() {
        long j = this.remaining;
        if (j != Long.MAX_VALUE) {
            this.remaining = j - 1;
        }
        // The old value decides: starting at 2, the first two completions resubscribe and the
        // third completes downstream.
        if (j != 0) {
            resubscribe();
        } else {
            this.downstream.onComplete();
        }
    }

    public final void onError(Throwable th) {
        this.downstream.onError(th);
    }

    public final void onNext(Object obj) {
        this.produced++;
        this.downstream.onNext(obj);
    }

    @Override
    public final void onSubscribe(StreamSubscription subscription) {
        this.arbiter.setSubscription(subscription);
    }

   public static final class RepeatObserver extends AtomicInteger implements Observer {
      public final Observer downstream;
      public final SequentialDisposable arbiter;
      public final ObservableSource source;
      public long remaining;

      public RepeatObserver(Observer downstream, long remaining, SequentialDisposable arbiter, ObservableSource source) {
         this.downstream = downstream;
         this.arbiter = arbiter;
         this.source = source;
         this.remaining = remaining;
      }

      @Override
      public final void onComplete() {
         long current = this.remaining;
         if (current != Long.MAX_VALUE) {
            this.remaining = current - 1L;
         }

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
               // Disposal stops resubscription, as cancellation does in the outer class.
               if (this.arbiter.isDisposed()) {
                  return;
               }

               this.source.subscribe(this);
               missed = this.addAndGet(-missed);
            } while(missed != 0);
         }

      }
   }
}
