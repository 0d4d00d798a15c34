/*
 * Weakly held value paired with a strongly held payload, and enqueued on the given queue once the
 * value is cleared. copyFor makes a new reference to the current value on another queue, with the
 * owner as its payload, so a value that has already been collected is copied as null.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class WeakValueReference2 extends WeakReference implements ReferenceEntry {
    public WeakValueReference2(ReferenceQueue referenceQueue, Object obj, ReferencePayload memoizer) {
        super(obj, referenceQueue);
        this.payload = memoizer;
    }

    @Override
    public final ReferenceEntry copyFor(ReferenceQueue referenceQueue, ReferenceOwner referenceOwner) {
        return new WeakValueReference2(referenceQueue, get(), referenceOwner);
    }

    @Override
    public final ReferencePayload getPayload() {
        return this.payload;
    }

    public final ReferencePayload payload;
}
