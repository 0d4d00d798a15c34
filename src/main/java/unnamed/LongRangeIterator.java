/*
 * Iterates the longs from start to end inclusive, boxing each as a Long, and rejects remove.
 */
package unnamed;

import java.util.Iterator;

public final class LongRangeIterator implements Iterator, ReadOnlyMarker {
    public final long end;
    public boolean hasNextValue;
    public long nextValue;

    public LongRangeIterator(long start, long end) {
        this.end = end;
        boolean z = true;
        // When start > end the range is empty: hasNextValue starts false and nextValue is set to
        // end, so the first next() throws at once.
        if (start > end) {
            z = false;
        }
        this.hasNextValue = z;
        this.nextValue = !z ? end : start;
    }

    public boolean hasNext() {
        return this.hasNextValue;
    }

    public Object next() {
        long current = this.nextValue;
        // Reaching end clears hasNextValue instead of incrementing, so the counter never steps
        // past end, even at Long.MAX_VALUE. For example, range 3..4 yields 3, then 4, and then
        // throws.
        if (current == this.end) {
            if (this.hasNextValue) {
                this.hasNextValue = false;
            } else {
                Assertions.throwNoSuchElement();
                return null;
            }
        } else {
            this.nextValue = 1 + current;
        }
        return current;
    }

    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
