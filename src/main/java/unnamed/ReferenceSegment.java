/*
 * A map segment holding one reference queue for keys and one for values. expungeStale hands each
 * queue to the inherited processing methods, while drainKeyQueue only empties the key queue and
 * discards its references.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;

public final class ReferenceSegment extends MapSegment {
    public final ReferenceQueue keyQueue = new ReferenceQueue<>();
    public final ReferenceQueue valueQueue = new ReferenceQueue<>();

    public ReferenceSegment(com.google.common.collect.i1 map, int initialCapacity) {
        super(map, initialCapacity);
    }

    // discards all pending references without processing them
    @Override
    public final void drainKeyQueue() {
        while (this.keyQueue.poll() != null) {}
    }

    @Override
    public final void expungeStale() {
        processKeyQueue(this.keyQueue);
        processValueQueue(this.valueQueue);
    }

    @Override
    public final MapSegment asSegment() {
        return this;
    }
}
