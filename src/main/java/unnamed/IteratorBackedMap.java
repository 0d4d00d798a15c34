/*
 * Map base whose subclasses supply only an entry iterator. clear drains that iterator through
 * Guava's Iterators.clear, so the iterator must support remove, and entrySet wraps this map in a
 * MapEntrySet view.
 */
package unnamed;

import com.google.common.collect.Iterators;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Set;

public abstract class IteratorBackedMap extends AbstractMap {
    public abstract Iterator entryIterator();

    @Override
    public void clear() {
        Iterators.clear(entryIterator());
    }

    @Override
    public Set entrySet() {
        return new MapEntrySet(this, 4);
    }
}
