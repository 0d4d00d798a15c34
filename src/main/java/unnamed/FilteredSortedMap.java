/*
 * Sorted view of a map that shows only entries its predicate accepts. Each range view wraps the
 * matching range of the unfiltered map in a new filtered view with the same predicate, so the
 * views stay live and filtered. The comparator comes straight from the unfiltered map.
 */
package unnamed;

import com.google.common.base.Predicate;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

public final class FilteredSortedMap extends FilteredEntryMap implements SortedMap {
    @Override // unnamed.FilteredEntryMap
    public final Set createEntrySet() {
        return new SortedKeySet(this);
    }

    @Override // java.util.SortedMap
    public final Comparator comparator() {
        return ((SortedMap) this.unfiltered).comparator();
    }

    @Override // java.util.SortedMap
    public final Object firstKey() {
        // Takes the first key from the filtered key set. If no entry passes, the iterator's next
        // throws NoSuchElementException.
        return ((SortedSet) super.keySet()).iterator().next();
    }

    @Override // java.util.SortedMap
    public final SortedMap headMap(Object obj) {
        return new FilteredSortedMap(((SortedMap) this.unfiltered).headMap(obj), this.predicate);
    }

    @Override // java.util.SortedMap, unnamed.FilteredEntryMap
    public final Set keySet() {
        return (SortedSet) super.keySet();
    }

    @Override // java.util.SortedMap
    public final Object lastKey() {
        Map map = this.unfiltered;
        SortedMap sortedMap = (SortedMap) map;
        // Walk back from the end until a key passes the filter
        while (true) {
            // Example: for keys 1, 2 and 3 where only 1 passes, 3 fails, the head map before 3
            // gives 2, which fails, then the head map before 2 gives 1, which is returned. If none
            // pass, lastKey on the empty head map throws NoSuchElementException.
            Object lastKey = sortedMap.lastKey();
            if (apply(lastKey, map.get(lastKey))) {
                return lastKey;
            }
            sortedMap = ((SortedMap) this.unfiltered).headMap(lastKey);
        }
    }

    @Override // java.util.SortedMap
    public final SortedMap subMap(Object obj, Object obj2) {
        return new FilteredSortedMap(((SortedMap) this.unfiltered).subMap(obj, obj2), this.predicate);
    }

    @Override // java.util.SortedMap
    public final SortedMap tailMap(Object obj) {
        return new FilteredSortedMap(((SortedMap) this.unfiltered).tailMap(obj), this.predicate);
    }

    public FilteredSortedMap(Map map, Predicate predicate) {
        super(map, predicate);
    }
}
