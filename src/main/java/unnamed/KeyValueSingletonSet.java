/*
 * Presents the value a BiMap holds for one fixed key as a set of zero or one element. Every call
 * reads the map again, so the set follows later changes to the map.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public final class KeyValueSingletonSet extends AbstractSet {

    public final Map map;

    public final Object key;

    public KeyValueSingletonSet(BiMap map,  Object key) {
        this.map = Preconditions.checkNotNull(map);
        this.key = Preconditions.checkNotNull(key);
    }

    @Override
    public boolean contains(Object value) {
        Object v = map.get(key);
        // Membership uses the stored value's equals, so contains(null) is always false.
        return v != null && v.equals(value);
    }

    @Override
    public int size() {
        // A key mapped to null, or an absent key, counts as an empty set.
        return (map.get(key) == null) ? 0 : 1;
    }

    @Override
    public Iterator iterator() {
        // The iterator captures the value present at creation; later changes to the map do not
        // affect it.
        Object v = map.get(key);
        if (v == null) {
            return ImmutableSet.of().iterator();
        } else {
            return Iterators.singletonIterator(v);
        }
    }
}
