/*
 * Presents a sorted set as a SortedMap whose keys are the set's elements and whose values come
 * from the function, both held by the AbstractMapView base. Ordering, ends and ranges go to the
 * backing set, and each range method returns a new Maps.asMap view over the matching subset with
 * the same function.
 */
package unnamed;

import com.google.common.base.Function;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

public final class SortedSetMapView extends AbstractMapView
    implements SortedMap
{

    /**
     * set must be a SortedSet; every other method casts it and would throw ClassCastException
     * otherwise.
     */
    public SortedSetMapView(Set set, Function function)
    {
        super(set, function);
    }

    @Override
    public final Comparator comparator()
    {
        return ((SortedSet)backingSet).comparator();
    }

    @Override
    public final Set sortedSetView()
    {
        return (SortedSet)backingSet;
    }

    @Override
    public final Object firstKey()
    {
        // On an empty set first() and last() throw NoSuchElementException.
        return ((SortedSet)backingSet).first();
    }

    @Override
    public final SortedMap headMap(Object obj)
    {
        return Maps.asMap(((SortedSet)backingSet).headSet(obj), function);
    }

    @Override
    public final Set keySet()
    {
        return Maps.removeOnlySortedSet((SortedSet)backingSet);
    }

    @Override
    public final Object lastKey()
    {
        return ((SortedSet)backingSet).last();
    }

    @Override
    public final SortedMap subMap(Object obj, Object obj1)
    {
        return Maps.asMap(((SortedSet)backingSet).subSet(obj, obj1), function);
    }

    @Override
    public final SortedMap tailMap(Object obj)
    {
        return Maps.asMap(((SortedSet)backingSet).tailSet(obj), function);
    }
}
