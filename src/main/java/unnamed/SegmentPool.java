/*
 * Keeps recycled Segment objects in LOCK_COUNT buckets, each an AtomicReference to a linked list
 * picked by the current thread's id. A thread claims a bucket by swapping in EMPTY_SEGMENT, edits
 * the list, then stores the new head; the head's limit holds the bucket's total size.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class SegmentPool {
    public static final int LOCK_COUNT;
    // Placed in a bucket while a thread is working on it
    public static final Segment EMPTY_SEGMENT;
    public static final AtomicReference[] pools;

    static {
        EMPTY_SEGMENT = new Segment(new byte[0], 0, 0, false);
        // Gives a power of two at least the processor count, e.g. 4 processors: highestOneBit(7)
        // is 4, so thread id & 3 picks the bucket.
        int highestOneBit = Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1);
        LOCK_COUNT = highestOneBit;
        AtomicReference[] references = new AtomicReference[highestOneBit];
        for (int n = 0; n < highestOneBit; ++n) {
            references[n] = new AtomicReference<>();
        }
        pools = references;
    }

    public static final void recycle(Segment segment) {
        if (segment.next == null && segment.prev == null) {
            // Shared segments are dropped rather than pooled.
            if (!segment.shared) {
                int n = (int) (Thread.currentThread().getId() & LOCK_COUNT - 1L);
                AtomicReference pool = pools[n];
                Segment emptySegment = EMPTY_SEGMENT;
                Segment first = (Segment) pool.getAndSet(emptySegment);
                // If another thread holds the bucket, the segment is simply dropped.
                if (first != emptySegment) {
                    int firstLimit;
                    if (first != null) {
                        firstLimit = first.limit;
                    } else {
                        firstLimit = 0;
                    }
                    // Bucket is full
                    if (firstLimit >= 65536) {
                        pool.set(first);
                        return;
                    }
                    segment.next = first;
                    segment.pos = 0;
                    // Each pooled segment adds 8192 to the running total, so a bucket stops
                    // growing at 8 segments, 65536 in all.
                    firstLimit += 8192;
                    segment.limit = firstLimit;
                    pool.set(segment);
                    return;
                }
            }
            return;
        }
        // Reached when the segment is still linked to others; only detached segments may be
        // recycled.
        Log2.throwIllegalArgument("Failed requirement.");
    }

    public static final Segment take() {
        int n = (int) (Thread.currentThread().getId() & LOCK_COUNT - 1L);
        AtomicReference pool = pools[n];
        Segment emptySegment = EMPTY_SEGMENT;
        Segment first = (Segment) pool.getAndSet(emptySegment);
        if (first == emptySegment) {
            return new Segment();
        }
        if (first == null) {
            pool.set(null);
            return new Segment();
        }
        pool.set(first.next);
        first.next = null;
        // Clearing next and limit detaches the segment and drops the stored total.
        first.limit = 0;
        return first;
    }
}
