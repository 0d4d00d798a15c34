/*
 * Iterates either the values of a map-entry iterator, passing removals through, or the values of
 * an ItemsSource cast to String, with removal refused.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class MixedValueIterator implements Iterator {
    // 0: yields the values of map entries; 1: yields strings and rejects removal
    public final int mode;

    public MixedValueIterator(Iterator source) {
        mode = 0;
        if (source == null) {
            // Throwing null raises a NullPointerException, so a null source fails here rather than
            // on first use.
            throw null;
        }
        this.source = source;
    }

    public MixedValueIterator(ItemsSource items) {
        mode = 1;
        source = items.values.iterator();
    }

    public boolean hasNext() {
        return source.hasNext();
    }

    public Object next() {
        switch (mode) {
            case 0:
                // Each element must be a Map.Entry, or the cast throws.
                return ((Map.Entry) source.next()).getValue();
            default:
                return (String) source.next();
        }
    }

    public void remove() {
        switch (mode) {
            case 0:
                source.remove();
                return;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public final Iterator source;
}
