/*
 * Adapts two kinds of source to Enumeration, with type fixed by the constructor used. Type 0 walks
 * collection.maps and returns each entry as a new HashMap copy, so putting or removing on a
 * returned map leaves the stored maps untouched. Type 1 forwards to the Iterator's hasNext and
 * next.
 */
package unnamed;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class IteratorEnumeration implements Enumeration {
    public final int type;
    public final Object source;

    public IteratorEnumeration(MapCollection collection) {
        this.type = 0;
        this.source = Collections.enumeration(collection.maps);
    }

    public IteratorEnumeration(Iterator iterator) {
        this.type = 1;
        this.source = iterator;
    }

    @Override
    public final boolean hasMoreElements() {
        switch (this.type) {
            case 0:
                return ((Enumeration) this.source).hasMoreElements();
            default:
                return ((Iterator) this.source).hasNext();
        }
    }

    @Override
    public final Object nextElement() {
        switch (this.type) {
            case 0:
                return new HashMap((Map) ((Enumeration) this.source).nextElement());
            default:
                return ((Iterator) this.source).next();
        }
    }
}
