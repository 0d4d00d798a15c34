/*
 * Casts the views of a map-based multimap to sorted types, so the cast in backingMap needs the map
 * passed in to be a SortedMap. Key sets come from createMaybeNavigableKeySet.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

public abstract class SortedMapBasedMultimap extends MapBasedMultimap {
  public SortedMapBasedMultimap(Map paramMap) {
    super(paramMap);
  }

    @Override
  public SortedMap<Object, Collection<Object>> backingMap() {
    return (SortedMap)super.backingMap();
  }

    @Override
  public Set<Object> createKeySet() {
    return createMaybeNavigableKeySet();
  }

     @Override
  public SortedMap asMap() {
    return (SortedMap)super.asMap();
  }

     @Override
  public SortedSet keySet() {
    return (SortedSet)super.keySet();
  }

}
