/*
 * Walks a MinMaxPriorityQueue's backing array by index while allowing removal through the
 * iterator. removeAt can move elements across the boundary between visited and unvisited indices.
 * Elements that need returning later are held in forwardQueue, which next drains after the index
 * walk ends. Elements already returned that now sit ahead are listed in deferredList, so advanceTo
 * skips them. Each call compares the queue's modCount with expectedModCount, and remove advances
 * the expected count to match its own change.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.MinMaxPriorityQueue;

import java.util.AbstractCollection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class MinMaxQueueIterator implements Iterator {
   public final MinMaxPriorityQueue queue;
   public int cursor;
   public int lastIndex;
   public int expectedModCount;
   public ArrayDeque forwardQueue;
   public ArrayList deferredList;
   public Object dequeElement;
   public boolean canRemove;

   public MinMaxQueueIterator(MinMaxPriorityQueue queue) {
      this.queue = queue;
      this.lastIndex = -1;
      this.cursor = -1;
      this.expectedModCount = queue.modCount;
   }

   @Override
   public final boolean hasNext() {
      // The cursor first moves past deferred entries. An element remains if an array index is
      // still ahead or forwardQueue is not empty. A modCount mismatch goes to
      // Log2.throwConcurrentModification.
      if (this.queue.modCount == this.expectedModCount) {
         this.advanceTo(this.lastIndex + 1);
         if (this.cursor < this.queue.size()) {
            return true;
         } else {
            return this.forwardQueue != null && !this.forwardQueue.isEmpty();
         }
      }
      Log2.throwConcurrentModification();
      return false;
   }

   @Override
   public final Object next() {
      if (this.queue.modCount == this.expectedModCount) {
         this.advanceTo(this.lastIndex + 1);
         if (this.cursor < this.queue.size()) {
            this.lastIndex = this.cursor;
            this.canRemove = true;
            return this.queue.elementData(this.lastIndex);
         } else if (this.forwardQueue != null) {
            // Setting lastIndex to size records that this element came from forwardQueue, and
            // remove uses that to choose the identity search.
            this.lastIndex = this.queue.size();
            this.dequeElement = this.forwardQueue.poll();
            if (this.dequeElement != null) {
               this.canRemove = true;
               return this.dequeElement;
            }
         }
         ErrorHelper.throwNoSuchElement("iterator moved past last element in queue.");
         return null;
      }
      Log2.throwConcurrentModification();
      return null;
   }

   @Override
   public final void remove() {
      // canRemove, which next sets and the code below clears, is passed to Checks3.checkRemove.
      Checks3.checkRemove(this.canRemove);
      if (this.queue.modCount == this.expectedModCount) {
         this.canRemove = false;
         // This matches the modCount change made by removeAt, so the iterator stays usable after
         // its own removal.
         ++this.expectedModCount;
         if (this.lastIndex < this.queue.size()) {
            Pair2 moved = this.queue.removeAt(this.lastIndex);
            if (moved != null) {
               if (this.forwardQueue == null || this.deferredList == null) {
                  this.forwardQueue = new ArrayDeque();
                  this.deferredList = new ArrayList(3);
               }

               // If moved.first is in deferredList it is dropped from there; otherwise it is
               // queued in forwardQueue to be returned after the index walk.
               if (!removeIdentity(this.deferredList, moved.first)) {
                  this.forwardQueue.add(moved.first);
               }

               // If moved.second is still waiting in forwardQueue it is dropped there, because the
               // index walk will now reach it; otherwise it is listed in deferredList so advanceTo
               // skips it.
               if (!removeIdentity(this.forwardQueue, moved.second)) {
                  this.deferredList.add(moved.second);
               }
            }

            // Stepping both values back makes the next index walk revisit this position, which
            // removeAt may have refilled.
            --this.lastIndex;
            --this.cursor;
         } else {
            // The last element came from forwardQueue and no longer has a known index, so it is
            // found by identity in the array. Not finding it fails checkState.
            Preconditions.checkState(removeExact(this.dequeElement));
            this.dequeElement = null;
         }
         return;
      }
      Log2.throwConcurrentModification();
   }

   // Skips positions whose elements were already returned from the forward queue.
   public final void advanceTo(int index) {
      // The cursor only moves forward. Each deferredList match at the current index is removed
      // from the list and that index is skipped. For example, if index 3's element is listed and
      // index 4's is not, the cursor becomes 4.
      if (this.cursor < index) {
         if (this.deferredList != null) {
            while(index < this.queue.size()) {
               if (!removeIdentity(this.deferredList, this.queue.elementData(index))) {
                  break;
               }

               ++index;
            }
         }

         this.cursor = index;
      }
   }

   /**
    * Scans positions 0 to size-1 of the backing array by identity and removes the first match
    * through removeAt.
    */
   private boolean removeExact(Object element) {
      Objects.requireNonNull(element);
      for(int i = 0; i < this.queue.size; ++i) {
         if (this.queue.queue[i] == element) {
            this.queue.removeAt(i);
            return true;
         }
      }

      return false;
   }

   // Removes the first element that is the same instance as the target.
   public static boolean removeIdentity(AbstractCollection collection, Object target) {
      Iterator iterator = collection.iterator();

      Object current;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         current = iterator.next();
      } while(current != target);

      // Matching uses == rather than equals, so equal but distinct elements are left in place.
      iterator.remove();
      return true;
   }
}
