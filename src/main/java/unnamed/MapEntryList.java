/*
 * Presents list as a collection but answers size and contains from map: iteration and array
 * copying follow list, size is map.size, and contains counts o as present whenever map.get(o) is
 * non-null.
 */
package unnamed;

import java.util.Iterator;

public final class MapEntryList extends ImmutableCollection2 {

    public final transient ImmutableMap2 map;

    public final transient ImmutableList2 list;

    public MapEntryList(ImmutableMap2 map, ImmutableList2 list) {
        super(0);
        this.map = map;
        this.list = list;
    }

    @Override
    public final int copyIntoArray(Object[] dst) {
        return list.copyIntoArray(dst);
    }

    @Override
    public final boolean contains(Object o) {
        Object value = map.get(o);
        return value != null;
    }

    @Override
    public final Iterator iterator() {
        return list.listIterator(0);
    }

    @Override
    public final int size() {
        return map.size;
    }
}
