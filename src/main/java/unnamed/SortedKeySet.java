/*
 * Presents the keys of a sorted map as a SortedSet, with comparator, first and last read from
 * sortedMap(); first and last throw when the map is empty.
 */
package unnamed;

import java.util.Comparator;
import java.util.SortedMap;
import java.util.SortedSet;

public class SortedKeySet extends MultimapView implements SortedSet
{
    public final RootCollection owner;
    
    public SortedKeySet(final RootCollection owner, final SortedMap map) {
        super(owner, map, 0);
        this.owner = owner;
    }
    
    @Override
    public final Comparator comparator() {
        return this.sortedMap().comparator();
    }
    
    @Override
    public final Object first() {
        return this.sortedMap().firstKey();
    }
    
    @Override
    public SortedSet headSet(final Object o) {
        // Range views wrap the matching sub-map in a new SortedKeySet with the same owner, so they
        // stay backed by the underlying map.
        return new SortedKeySet(this.owner, this.sortedMap().headMap(o));
    }
    
    @Override
    public final Object last() {
        return this.sortedMap().lastKey();
    }
    
    @Override
    public SortedSet subSet(final Object o, final Object o2) {
        return new SortedKeySet(this.owner, this.sortedMap().subMap(o, o2));
    }
    
    @Override
    public SortedSet tailSet(final Object o) {
        return new SortedKeySet(this.owner, this.sortedMap().tailMap(o));
    }
}
