/*
 * Stores each received value in a growing list and replays it to subscribers, where the last entry
 * may be a completion or error notification. add and onNext append first and then raise the
 * volatile size. As a result, a reader bounded by size only indexes entries already in the list.
 * toArray copies the stored values but leaves out a trailing terminal entry. drain uses the
 * subscription's own counter as a work guard and its index field as a per-subscriber cursor,
 * emitting entries up to size and stopping at a terminal one.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class ReplayBuffer extends AtomicReference implements ReplayStore {
    /**
     * Count of entries readers may use; both writers raise it only after the entry is in the list.
     */
    public volatile int size;
    public final ArrayList items = new ArrayList<>(16);

    @Override
    public final void add(Object value) {
        ArrayList list = this.items;
        list.add(value);
        this.size++;
    }

    @Override
    public final void onNext(Object value) {
        this.items.add(value);
        this.size++;
    }

    @Override
    public final Object[] toArray(Object[] array) {
        // A snapshot of size; entries appended after this read are not copied by this call.
        int count = this.size;
        if (count == 0) {
            if (array.length != 0) {
                // A null after the last value marks the end when the caller's array is larger than
                // the result, as in Collection.toArray.
                array[0] = null;
            }
            return array;
        }
        ArrayList list = this.items;
        Object last = list.get(count - 1);
        // Example: five entries whose last is a completion marker give four values; with no
        // terminal marker all five are copied.
        if (!Notifications.isComplete(last) && !Notifications.isError(last)) {
            if (array.length < count) {
                // Allocates an array of the caller's component type, sized exactly to count, when
                // the given one is too short.
                array = (Object[]) Array.newInstance(array.getClass().getComponentType(), count);
            }
            for (int index = 0; index < count; index++) {
                array[index] = list.get(index);
            }
            if (array.length > count) {
                array[count] = null;
            }
            return array;
        } else if (--count == 0) {
            // The only stored entry is the terminal notification.
            if (array.length != 0) {
                array[0] = null;
            }
            return array;
        } else {
            // The trailing terminal notification is left out of the values.
            if (array.length < count) {
                array = (Object[]) Array.newInstance(array.getClass().getComponentType(), count);
            }
            for (int index = 0; index < count; index++) {
                array[index] = list.get(index);
            }
            if (array.length > count) {
                array[count] = null;
            }
            return array;
        }
    }

    @Override
    public final void drain(ReplaySubscription subscription) {
        // Only the call that moves the counter from zero runs the loop; a concurrent call just
        // increments it and is handled as missed work.
        if (subscription.getAndIncrement() == 0) {
            ArrayList list = this.items;
            EventObserver actual = subscription.downstream;
            // The index field is this subscriber's position; null means it starts from the first
            // entry.
            Integer num = (Integer) subscription.index;
            int intValue;
            if (num != null) {
                intValue = num.intValue();
            } else {
                intValue = 0;
                subscription.index = Integer.valueOf(0);
            }
            int missed = 1;
            while (!subscription.cancelled) {
                int available = this.size;
                // Emits each entry between the saved position and the size read just above.
                for (; available != intValue; intValue++) {
                    if (subscription.cancelled) {
                        subscription.index = null;
                        return;
                    }
                    Object entry = list.get(intValue);
                    // A terminal entry ends the stream: the downstream gets the signal, the cursor
                    // is cleared and the subscription is marked cancelled, so a later drain emits
                    // nothing.
                    if (Notifications.isComplete(entry)) {
                        actual.onComplete();
                        subscription.index = null;
                        subscription.cancelled = true;
                        return;
                    }
                    if (Notifications.isError(entry)) {
                        actual.onError(Notifications.getError(entry));
                        subscription.index = null;
                        subscription.cancelled = true;
                        return;
                    }
                    actual.onNext(entry);
                }
                // If more entries arrived while emitting, the loop goes around again before
                // releasing the counter.
                if (intValue != this.size) {
                    continue;
                }
                // Saves the cursor, then subtracts the requests handled; if another drain call
                // incremented the counter meanwhile, missed stays nonzero and the loop repeats.
                subscription.index = Integer.valueOf(intValue);
                missed = subscription.addAndGet(-missed);
                if (missed == 0) {
                    return;
                }
            }
            // Reached only when the loop stops on cancellation; the cursor is cleared.
            subscription.index = null;
        }
    }
}
