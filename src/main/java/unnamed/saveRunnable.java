/*
 * A fixed-length read-only view over a slice of another ReadOnlyList, which adds offset to each
 * index. The range is checked against the backing size once at construction. subList builds a
 * fresh view over the same backing list with a combined offset, so nested slices never go through
 * one another.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class saveRunnable extends ReadOnlyList implements RandomAccess
{

    public final ReadOnlyList backing;
    public final int offset;
    public final int size;

    public saveRunnable(ReadOnlyList backing, int fromIndex, int toIndex) {
        super(0);
        this.backing = backing;
        this.offset = fromIndex;
        IndexChecks.checkRange(fromIndex, toIndex, backing.getSize());
        this.size = toIndex - fromIndex;
    }

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public final Object get(int i) {
        int i2 = this.size;
        // Indexes outside 0 to size - 1 are rejected even when the backing list has that position.
        if (i >= 0 && i < i2) {
            return this.backing.get(this.offset + i);
        }
        Preconditions2.throwIndexError(TextJoiner.join(i, "index: ", ", size: ", i2));
        return null;
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        IndexChecks.checkRange(fromIndex, toIndex, this.size);
        ReadOnlyList parent = this.backing;
        int i = this.offset;
        // For example, a view with offset 2 asked for subList(1, 3) covers backing indexes 3 and
        // 4.
        return new saveRunnable(parent, i + fromIndex, i + toIndex);
    }
}
