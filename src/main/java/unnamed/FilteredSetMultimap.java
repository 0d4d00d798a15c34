/*
 * Filtered multimap view typed as a SetMultimap. Each collection-returning override casts the
 * superclass result to Set. This relies on the unfiltered multimap being a SetMultimap, even
 * though the constructor accepts any Multimap.
 */
package unnamed;

import com.google.common.base.Predicate;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;

import java.util.Collection;
import java.util.Set;

public final class FilteredSetMultimap extends EntryFilteredMultimap implements FilteredMultimapView {
    @Override
    public final Collection createEntries() {
        // The entries view is built over this filtered map, so it reflects the predicate.
        return new FilteredEntriesView(this);
    }

    @Override
    public final SetMultimap delegate() {
        // Throws ClassCastException if the wrapped multimap is not a SetMultimap.
        return (SetMultimap)this.unfiltered;
    }

    @Override
    public final Set entries() {
        return (Set)super.entries();
    }

    @Override
    public final Set get(Object object) {
        return (Set)super.get(object);
    }

    @Override
    public final Set removeAll(Object object) {
        return (Set)super.removeAll(object);
    }

    @Override
    public final Set replaceValues(Object object, Iterable iterable) {
        return (Set)super.replaceValues(object, iterable);
    }

    public FilteredSetMultimap(Multimap multimap, Predicate predicate) {
        super(multimap, predicate);
    }
}
