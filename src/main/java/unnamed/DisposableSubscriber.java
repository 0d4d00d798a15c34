/*
 * Base for a Flowable subscriber that can also be disposed, keeping its single upstream
 * Subscription in an atomic slot. onSubscribe puts the first subscription into the empty slot and
 * requests unbounded demand. dispose swaps in the cancelled marker, after which isDisposed reports
 * true and any later subscription is cancelled. Subclasses supply the item, error and completion
 * handling.
 */
package unnamed;

import io.reactivex.FlowableSubscriber;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.EndConsumerHelper;
import org.reactivestreams.Subscription;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public abstract class DisposableSubscriber implements FlowableSubscriber, Disposable {
   public final AtomicReference upstream = new AtomicReference<>();

   @Override
   public final void dispose() {
      SubscriptionHelper.cancel(this.upstream);
   }

   @Override
   public final boolean isDisposed() {
      boolean disposed;
      // Only the shared cancelled marker counts as disposed; a live subscription or an empty slot
      // both give false.
      if (this.upstream.get() == SubscriptionHelper.CANCELLED) {
         disposed = true;
      } else {
         disposed = false;
      }

      return disposed;
   }

   @Override
   public final void onSubscribe(Subscription subscription) {
      Class subscriberClass = this.getClass();
      Objects.requireNonNull(subscription, "next is null");

      AtomicReference reference;
      // Only the first subscription into an empty slot wins; the loop repeats only while the
      // failed compare still finds the slot empty.
      do {
         reference = this.upstream;
         if (reference.compareAndSet(null, subscription)) {
            ((Subscription) reference.get()).request(Long.MAX_VALUE);
            return;
         }
      } while (reference.get() == null);

      // A second subscription always loses, so it is cancelled to release its source.
      subscription.cancel();
      // A cancelled slot means dispose ran first, so the late subscription is dropped without
      // reporting a duplicate.
      if (reference.get() != SubscriptionHelper.CANCELLED) {
         EndConsumerHelper.reportDoubleSubscription(subscriberClass);
      }
   }
}
