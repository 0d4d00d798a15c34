/*
 * A set view with at most one element, the given key, which counts as present only while the map's
 * backing map contains it.
 */
package unnamed;

import java.util.Iterator;

public final class SingleKeyView extends AbstractSetView {
    public final Object key;
    public final FilteredKeyMap map;

    public SingleKeyView(FilteredKeyMap map, Object obj) {
        super();
        this.key = obj;
        this.map = map;
    }

    @Override
    public final Iterator iterator() {
        return new SingleKeyIterator(this, this.key);
    }

    @Override
    public final int size() {
        // Checked on every call, so the size follows later changes to the backing map: 1 while the
        // key is there, otherwise 0.
        return this.map.backingMap.containsKey(this.key) ? 1 : 0;
    }
}
