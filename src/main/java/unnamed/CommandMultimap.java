package unnamed;

import com.google.common.base.Predicate;
import com.google.common.collect.Multimap;

/**
 * Multimap that also exposes another Multimap and a Predicate.
 */
public interface CommandMultimap extends Multimap {
    Multimap asMultimap();

    Predicate getPredicate();
}
