/*
 * Delayed task kept in a TaskHeap ordered by its nanos deadline. tryInsertInto adds the task while
 * locking itself and then the heap, and returns 0 when inserted, 1 when the owner is marked
 * completed, and 2 when the task was already disposed. dispose removes the task from its heap by
 * heapIndex and sets _heap to CLOSED, after which setHeap refuses it. _heap therefore holds either
 * the owning heap or the CLOSED marker.
 */
package unnamed;

public abstract class DelayedTask2 implements Runnable, Comparable, HeapNode {
   private volatile Object _heap;
   public long nanos;
   public int heapIndex;

   public final int tryInsertInto(long now, TaskHeap heap, HeapOwner owner) {
      synchronized (this) {
         if (this._heap != Markers.CLOSED) {
            synchronized (heap) {
               DelayedTask2[] tasks = heap.tasks;
               DelayedTask2 first;
               if (tasks != null) {
                  first = tasks[0];
               } else {
                  first = null;
               }
               int queueOffset = HeapOwner.QUEUE_OFFSET;
               // 1 means the owner has completed and no longer accepts tasks
               if (UnsafeAccess.UNSAFE.getIntVolatile(owner, HeapOwner.COMPLETED_OFFSET) != 1) {
                  if (first == null) {
                     heap.timeNow = now;
                  } else {
                     long firstTime = first.nanos;
                     // Times are compared by subtraction so that wrapped long values still order
                     // correctly; now is lowered to the head's deadline if that is earlier.
                     if (firstTime - now < 0L) {
                        now = firstTime;
                     }
                     // heap.timeNow only moves forward, and now becomes the later of the two; for
                     // example, head 100, now 150 and timeNow 120 give now 100, then 120.
                     long minTime = heap.timeNow;
                     if (now - minTime > 0L) {
                        heap.timeNow = now;
                     } else {
                        now = minTime;
                     }
                  }
                  // A deadline earlier than that reference is raised to it, so the task never
                  // sorts before the heap's time base.
                  if (this.nanos - now < 0L) {
                     this.nanos = now;
                  }
                  heap.addTask(this);
                  return 0;
               }
               return 1;
            }
         }
      }
      return 2;
   }

   /**
    * Attaching after dispose fails the requirement instead of reviving the task.
    */
   public final void setHeap(TaskHeap heap) {
      if (this._heap != Markers.CLOSED) {
         this._heap = heap;
         return;
      }
      Requirements.fail("Failed requirement.");
   }

   @Override
   public final int compareTo(Object other) {
      DelayedTask2 task = (DelayedTask2) other;
      // The sign of the subtraction gives the order, so tasks with equal deadlines compare as 0.
      long diff = this.nanos - task.nanos;
      if (diff > 0L) {
         return 1;
      } else {
         return diff < 0L ? -1 : 0;
      }
   }

   @Override
   public final void dispose() {
      synchronized (this) {
         Object current = this._heap;
         MarkerSymbol closed = Markers.CLOSED;
         if (current != closed) {
            ThreadSafeHeap taskHeap;
            if (current instanceof TaskHeap) {
               taskHeap = (TaskHeap) current;
            } else {
               taskHeap = null;
            }
            if (taskHeap != null) {
               synchronized (taskHeap) {
                  Object attached = this._heap;
                  // The field is read again under the heap lock, and the task is removed only if
                  // it is still attached to a heap.
                  if ((attached instanceof ThreadSafeHeap ? (ThreadSafeHeap) attached : null) != null) {
                     taskHeap.removeAtIndex(this.heapIndex);
                  }
               }
            }
            // Marking the task CLOSED makes later tryInsertInto calls return 2 and setHeap calls
            // fail.
            this._heap = closed;
         }
      }
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Delayed[nanos=");
      builder.append(this.nanos);
      builder.append(']');
      return builder.toString();
   }
}
