/*
 * A multimap whose per-key collections come from a Supplier, and whose map and key-set views use
 * the inherited navigable-when-possible factories.
 */
package unnamed;

import com.google.common.base.Supplier;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CollectionFactoryMultimap extends currentTrack {
    public transient Supplier collectionFactory;

    @Override
    public final Map createAsMap() {
        return createMaybeNavigableAsMap();
    }

    @Override
    public final Collection createCollection() {
        // The supplier must return a List, or the cast fails with ClassCastException.
        return (List) collectionFactory.get();
    }

    @Override
    public final Set createKeySet() {
        return createMaybeNavigableKeySet();
    }

    public CollectionFactoryMultimap(Map map) {
        super(map);
    }
}
