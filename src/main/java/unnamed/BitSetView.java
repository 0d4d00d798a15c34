/*
 * Presents, as a set, the keys of an immutable map whose mapped integer index has its bit set in a
 * BitSet.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;

import java.util.AbstractSet;
import java.util.BitSet;
import java.util.Iterator;

public final class BitSetView extends AbstractSet {
    public final ImmutableMap map;
    public final BitSet bits;
    /**
     * Given by the caller, not counted from the bits, so it must match the number of set bits that
     * map to keys.
     */
    public final int size;

    @Override
    public final boolean contains(Object value) {
        Integer index = (Integer) this.map.get(value);
        return index != null && this.bits.get(index);
    }

    @Override
    public final Iterator iterator() {
        return new BitSetIterator(this.bits, this.map);
    }

    @Override
    public final int size() {
        return this.size;
    }

    public BitSetView(ImmutableMap map, BitSet bits, int size) {
        super();
        this.map = map;
        this.bits = bits;
        this.size = size;
    }
}
