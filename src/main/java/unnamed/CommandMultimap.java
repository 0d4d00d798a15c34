package unnamed;

import com.google.common.base.Predicate;
import com.google.common.collect.Multimap;

/**
 * Multimap that also exposes the unfiltered Multimap and the entry Predicate it filters by.
 */
public interface CommandMultimap extends Multimap {
    Multimap unfiltered();

    Predicate entryPredicate();
}
