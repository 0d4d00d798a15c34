/*
 * Lazily creates one value per index from a supplier and caches it through IdWeakReference
 * objects, which record their slot index and are registered with referenceQueue. getAt returns a
 * live cached value or installs a new one with compare-and-set, retrying when other threads race
 * on the same slot. After each successful install, it drains the queue and nulls every slot that
 * still holds an enqueued reference, so the array does not keep references whose values were
 * collected.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ReferenceArrayCache extends PowerOfTwoStriped {
    public final int capacity;
    public final ReferenceQueue referenceQueue = new ReferenceQueue();
    public final AtomicReferenceArray referenceArray;
    public final Supplier valueSupplier;

    public ReferenceArrayCache(int size, Supplier valueSupplier) {
        super(size);
        // mask + 1 is the stripe count, e.g. mask 15 gives 16. A mask of -1 would wrap to 0, so it
        // maps to Integer.MAX_VALUE instead.
        int computedCapacity = this.mask == -1 ? 0x7FFFFFFF : this.mask + 1;
        this.capacity = computedCapacity;
        this.referenceArray = new AtomicReferenceArray(this.capacity);
        this.valueSupplier = valueSupplier;
    }

    @Override
    public final Object getAt(int index) {
        // Bounds are checked only when the capacity came from the mask.
        if (capacity != 0x7FFFFFFF) {
            Preconditions.checkElementIndex(index, capacity);
        }

        IdWeakReference existingRef = (IdWeakReference) referenceArray.get(index);
        Object cachedValue = existingRef == null ? null : existingRef.get();

        if (cachedValue != null) {
            return cachedValue;
        }

        // The supplier runs before the race is settled, so a value may be created and then dropped
        // when another thread installs a live one first.
        Object newValue = valueSupplier.get();
        IdWeakReference newRef = new IdWeakReference(index, newValue, referenceQueue);

        while (true) {
            // Succeeds only if the slot still holds the reference read earlier, so a live value
            // installed meanwhile is never overwritten.
            if (referenceArray.compareAndSet(index, existingRef, newRef)) {
                // Clear the slots of references whose values have been collected
                while (true) {
                    Reference polled = referenceQueue.poll();

                    if (polled == null) {
                        break;
                    }

                    IdWeakReference staleRef = (IdWeakReference) polled;
                    int staleIndex = staleRef.index;

                    while (true) {
                        // Nulls the slot only while it still holds the stale reference; once
                        // another value has replaced it, the slot is left alone.
                        if (referenceArray.compareAndSet(staleIndex, staleRef, null)) {
                            break;
                        }

                        if (referenceArray.get(staleIndex) != staleRef) {
                            break;
                        }
                    }
                }

                return newValue;
            }

            // If the slot changed and its new value is live, that value is returned. Otherwise the
            // loop retries with the latest reference, and an unchanged slot just retries the same
            // exchange.
            if (referenceArray.get(index) != existingRef) {
                existingRef = (IdWeakReference) referenceArray.get(index);
                cachedValue = existingRef == null ? null : existingRef.get();

                if (cachedValue != null) {
                    return cachedValue;
                }
            }
        }
    }

    @Override
    public final int size() {
        return capacity;
    }
}
