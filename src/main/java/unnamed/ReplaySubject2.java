/*
 * Caches every value from a source in a linked chain of fixed-size ReplayNode arrays and replays
 * the whole sequence to each subscriber. The source is subscribed to only once, by the first
 * subscriber. After that, onNext appends to the tail node, bumps totalCount and drains every
 * current subscriber. onComplete and onError swap in the terminated array and drain each
 * subscriber one last time. Each ReplaySubscription keeps its own node, offset and index, and its
 * atomic counter lets only one thread emit to it at a time.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class ReplaySubject2 extends UpstreamFlowable implements BasicObserver {
   /**
    * Both arrays are empty and are told apart only by identity; TERMINATED_SUBSCRIBERS marks that
    * no new subscriber will be added.
    */
   public static final ReplaySubscription[] EMPTY_SUBSCRIBERS = new ReplaySubscription[0];
   public static final ReplaySubscription[] TERMINATED_SUBSCRIBERS = new ReplaySubscription[0];
   /**
    * Number of slots in each ReplayNode.
    */
   public final int bufferSize;
   public final AtomicBoolean connected;
   public volatile boolean done;
   public Throwable error;
   /**
    * Count of values stored so far. It is incremented only after the value is written into its
    * slot, so a drain that sees the new count also sees the value.
    */
   public volatile long totalCount;
   public final ReplayNode head;
   public ReplayNode tail;
   /**
    * Slots used in the tail node. tail and tailSize are written only by onNext.
    */
   public int tailSize;
   public final AtomicReference subscribers;

   public final void drain(ReplaySubscription subscription) {
      // Only the caller that moves the counter from 0 emits; other callers just raise it so the
      // running loop makes another pass.
      if (subscription.getAndIncrement() == 0) {
         long index = subscription.index;
         int offset = subscription.offset;
         ReplayNode node = subscription.node;
         AtomicLong requested = subscription.requested;
         DownstreamSubscriber downstream = subscription.downstream;
         int capacity = this.bufferSize;
         int missed = 1;

         while(true) {
            // done is read before the count, so when done is true every value stored before it is
            // already counted, and done together with empty means nothing is left to emit.
            boolean done = this.done;
            boolean empty;
            if (this.totalCount == index) {
               empty = true;
            } else {
               empty = false;
            }

            if (done && empty) {
               // Dropping the node reference lets this subscriber stop holding the cache.
               subscription.node = null;
               Throwable error = this.error;
               if (error != null) {
                  downstream.onError(error);
               } else {
                  downstream.onComplete();
               }

               return;
            }

            if (!empty) {
               long request = requested.get();
               // Long.MIN_VALUE marks a cancelled subscription.
               if (request == Long.MIN_VALUE) {
                  subscription.node = null;
                  return;
               }

               // requested is compared with index, the number of values already emitted to this
               // subscriber, so emission pauses once they are equal.
               if (request != index) {
                  int position;
                  // A full node moves the cursor to slot 0 of the next one. For example, with
                  // bufferSize 2, offset 2 emits next.values[0] and leaves offset at 1.
                  if (offset == capacity) {
                     node = (ReplayNode)node.next;
                     position = 0;
                  } else {
                     position = offset;
                  }

                  downstream.onNext(node.values[position]);
                  offset = position + 1;
                  ++index;
                  continue;
               }
            }

            // Saves the cursor before releasing the missed count, so the next pass or a later
            // drain resumes at the same position.
            subscription.index = index;
            subscription.offset = offset;
            subscription.node = node;
            missed = subscription.addAndGet(-missed);
            if (missed == 0) {
               break;
            }
         }
      }

   }

   @Override
   public final void onComplete() {
      this.done = true;

      // The getAndSet makes this the final subscriber list, and each subscriber on it is drained
      // once more to deliver onComplete.
      for(ReplaySubscription subscription : (ReplaySubscription[])this.subscribers.getAndSet(TERMINATED_SUBSCRIBERS)) {
         this.drain(subscription);
      }

   }

   @Override
   public final void onError(Throwable error) {
      // A second terminal event does not reach subscribers; the error goes to the global handler
      // instead.
      if (this.done) {
         RxErrorHandler.onError(error);
      } else {
         // The error is stored before done is set, so a drain that sees done also sees the error.
         this.error = error;
         this.done = true;

         for(ReplaySubscription subscription : (ReplaySubscription[])this.subscribers.getAndSet(TERMINATED_SUBSCRIBERS)) {
            this.drain(subscription);
         }
      }

   }

   @Override
   public final void onNext(Object value) {
      int size = this.tailSize;
      // When the tail is full, the value starts a new node. For example, with bufferSize 3 the
      // fourth value goes to slot 0 of a second node and tailSize becomes 1.
      if (size == this.bufferSize) {
         ReplayNode node = new ReplayNode(size, 0);
         node.values[0] = value;
         this.tailSize = 1;
         this.tail.next = node;
         this.tail = node;
      } else {
         this.tail.values[size] = value;
         this.tailSize = size + 1;
      }

      ++this.totalCount;

      for(ReplaySubscription subscription : (ReplaySubscription[])this.subscribers.get()) {
         this.drain(subscription);
      }

   }

   @Override
   public final void onSubscribe(Subscription subscription) {
      // Requests without limit, so every source value is cached whatever each subscriber has asked
      // for.
      subscription.request(Long.MAX_VALUE);
   }

   @Override
   public final void subscribeActual(DownstreamSubscriber downstream) {
      ReplaySubscription subscription = new ReplaySubscription((BasicObserver)downstream, this);
      // onSubscribe runs before the subscriber is added, so the subscriber has its subscription
      // before any emission.
      downstream.onSubscribe(subscription);

      add:
      while(true) {
         AtomicReference subscribers = this.subscribers;
         ReplaySubscription[] current = (ReplaySubscription[])subscribers.get();
         // After termination the subscriber is not added, but the drain below still replays the
         // cache and delivers the terminal event.
         if (current == TERMINATED_SUBSCRIBERS) {
            break;
         }

         int length = current.length;
         // Adds by copy-on-write; the inner loop retries the CAS while the array is unchanged and
         // re-reads it once another thread has replaced it.
         ReplaySubscription[] updated = new ReplaySubscription[length + 1];
         System.arraycopy(current, 0, updated, 0, length);
         updated[length] = subscription;

         do {
            if (subscribers.compareAndSet(current, updated)) {
               break add;
            }
         } while(subscribers.get() == current);
      }

      // The first subscriber connects to the source; later ones replay the cached values.
      AtomicBoolean connected = this.connected;
      if (!connected.get() && connected.compareAndSet(false, true)) {
         // No drain is needed here, because values from the source reach this subscriber through
         // the drains in onNext.
         this.source.subscribe(this);
         return;
      }

      this.drain(subscription);
   }

   public ReplaySubject2(Flowables source, int bufferSize) {
      super(source);
      this.bufferSize = bufferSize;
      this.connected = new AtomicBoolean();
      // head and tail start as the same empty node; head never moves, so every later subscriber
      // can replay from the first value.
      ReplayNode node = new ReplayNode(bufferSize, 0);
      this.head = node;
      this.tail = node;
      this.subscribers = new AtomicReference(EMPTY_SUBSCRIBERS);
   }
}
