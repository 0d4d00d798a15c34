/*
 * Extends a map segment with its own reference queue. drainReferenceQueue polls the queue until it
 * is empty and discards each reference, while processCleanup passes the queue to the inherited
 * drainQueue. asCleaner returns the segment itself.
 */
package unnamed;

import com.google.common.collect.MapMakerInternalMap;

import java.lang.ref.ReferenceQueue;

public final class ReferenceCleaningMap extends MapSegment {
    public final ReferenceQueue referenceQueue = new ReferenceQueue();

    public ReferenceCleaningMap(MapMakerInternalMap spec, int concurrency) {
        super(spec, concurrency);
    }

    @Override
    public final void drainReferenceQueue() {
        while (referenceQueue.poll() != null) {
        }
    }

    @Override
    public final void processCleanup() {
        drainQueue(referenceQueue);
    }

    @Override
    public final MapSegment asCleaner() {
        return this;
    }
}
