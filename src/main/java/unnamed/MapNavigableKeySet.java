/*
 * Presents the keys of a NavigableMap as a NavigableSet: every query and view delegates to the
 * map's key methods, so changes pass through in both directions. The map is stored as a plain Map
 * and cast on each call of map(), so a map that is not navigable fails with ClassCastException on
 * the first such call.
 */
package unnamed;

import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.SortedSet;

public class MapNavigableKeySet extends KeySetBase implements NavigableSet {
    public MapNavigableKeySet(Map map) {
        super(map);
    }

    @Override
    public Object ceiling(Object obj) {
        return map().ceilingKey(obj);
    }

    @Override
    public Iterator<Object> descendingIterator() {
        return descendingSet().iterator();
    }

    @Override
    public NavigableSet<Object> descendingSet() {
        return map().descendingKeySet();
    }

    @Override
    public Object floor(Object obj) {
        return map().floorKey(obj);
    }

    @Override
    public NavigableSet<Object> headSet(Object obj, boolean flag) {
        return map().headMap(obj, flag).navigableKeySet();
    }

    @Override
    public Object higher(Object obj) {
        return map().higherKey(obj);
    }

    @Override
    public Object lower(Object obj) {
        return map().lowerKey(obj);
    }

    @Override
    public Object pollFirst() {
        // Removes the lowest entry from the backing map and returns its key, or null when the map
        // is empty.
        return Maps.keyOrNull(map().pollFirstEntry());
    }

    @Override
    public Object pollLast() {
        return Maps.keyOrNull(map().pollLastEntry());
    }

    @Override
    public NavigableSet<Object> subSet(Object obj, boolean flag, Object obj1, boolean flag1) {
        return map().subMap(obj, flag, obj1, flag1).navigableKeySet();
    }

    @Override
    public NavigableSet<Object> tailSet(Object obj, boolean flag) {
        return map().tailMap(obj, flag).navigableKeySet();
    }

    @Override
    public NavigableMap<Object, Object> map() {
        return (NavigableMap) map;
    }

    /**
     * The SortedSet overloads keep that interface's bounds: headSet excludes its bound, subSet
     * includes the low bound and excludes the high one, and tailSet includes its bound.
     */
    @Override
    public SortedSet<Object> headSet(Object obj) {
        return headSet(obj, false);
    }

    @Override
    public SortedSet<Object> subSet(Object obj, Object obj1) {
        return subSet(obj, true, obj1, false);
    }

    @Override
    public SortedSet<Object> tailSet(Object obj) {
        return tailSet(obj, true);
    }
}
