/*
 * Immutable list view of size consecutive ranges from rangeSet.ranges, starting at offset and
 * clipped to a bounding range. Example: size 3 and offset 2 give ranges 2, 3 and 4. Ranges 2 and 4
 * are intersected with range, and range 3 is returned as stored. With size 1 the single element is
 * clipped once.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableRangeSet;
import com.google.common.collect.Range;

public final class RangeSubList extends ImmutableList {
    public final int offset;
    public final int size;
    public final Range range;
    public final ImmutableRangeSet rangeSet;

    public RangeSubList(ImmutableRangeSet rangeSet, int size, int offset, Range range) {
        super();
        this.size = size;
        this.offset = offset;
        this.range = range;
        this.rangeSet = rangeSet;
    }

    @Override
    public final Object get(int i) {
        // Rejects an i below 0 or not below size with IndexOutOfBoundsException before any lookup.
        Preconditions.checkElementIndex(i, this.size);
        int offset = this.offset;
        ImmutableRangeSet rangeSet = this.rangeSet;
        // The first and last ranges are clipped to the bounding range.
        return (i == 0 || i == this.size + (-1)) ? ((Range) rangeSet.ranges.get(i + offset)).intersection(this.range) : (Range) rangeSet.ranges.get(i + offset);
    }

    /**
     * A partial view, because it is backed by the larger ranges list of the set.
     */
    @Override
    public final boolean isPartialView() {
        return true;
    }

    @Override
    public final int size() {
        return this.size;
    }
}
