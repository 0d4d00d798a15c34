/*
 * Presents a map that must be a Guava BiMap through a multimap interface: valueSet exposes the
 * map's values read-only, and valuesFor builds a set from the inverse view and the key.
 */
package unnamed;

import com.google.common.collect.BiMap;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class BiMapValuesMultimap extends AbstractMapMultimap {

    /**
     * Any Map is accepted here, but both overrides cast it to BiMap, so a map of another kind
     * fails with ClassCastException only when one of them is called.
     */
    public BiMapValuesMultimap(Map map) {
        super(map);
    }

    @Override
    public final Set valueSet() {
        return Collections.unmodifiableSet(((BiMap) this.map).values());
    }

    @Override
    public final Set valuesFor(Object key) {
        return new KeyValueSingletonSet(((BiMap) this.map).inverse(), key);
    }

}
