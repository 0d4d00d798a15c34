/*
 * Drops the first remaining items of a stream and forwards the rest. It acts as the downstream's
 * subscription, passing request and cancel straight to upstream. Completion and errors pass
 * through unchanged.
 */
package unnamed;

public final class SkipSubscriber implements Subscriber, Subscription {
   public final Subscriber downstream;
   public long remaining;
   public Subscription upstream;

   public SkipSubscriber(Subscriber downstream, long remaining) {
      this.downstream = downstream;
      this.remaining = remaining;
   }

   @Override
   public final void cancel() {
      this.upstream.cancel();
   }

   @Override
   public final void onComplete() {
      this.downstream.onComplete();
   }

   @Override
   public final void onError(Throwable error) {
      this.downstream.onError(error);
   }

   @Override
   public final void onNext(Object item) {
      // For example, with remaining 2, items a and b are dropped and c is the first forwarded.
      if (this.remaining != 0L) {
         --this.remaining;
      } else {
         this.downstream.onNext(item);
      }

   }

   @Override
   public final void onSubscribe(Subscription subscription) {
      long toRequest;
      // Setup runs only when validate accepts the new subscription against the current upstream.
      if (FutureHelper.validate(this.upstream, subscription)) {
         toRequest = this.remaining;
         // Upstream is stored before downstream.onSubscribe, so requests or a cancel made inside
         // that callback reach it. The extra request then covers the skipped items, which
         // downstream never asked for.
         this.upstream = subscription;
         this.downstream.onSubscribe(this);
         subscription.request(toRequest);
      }

   }

   @Override
   public final void request(long count) {
      this.upstream.request(count);
   }
}
