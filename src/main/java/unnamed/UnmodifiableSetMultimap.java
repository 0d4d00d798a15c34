/*
 * Read-only SetMultimap view. Reads wrap the delegate's sets and entries in unmodifiable views,
 * which still reflect later changes to the delegate. removeAll and replaceValues throw
 * UnsupportedOperationException. The class is not final, so its non-final methods can be
 * overridden by subclasses.
 */
package unnamed;

import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;

import java.util.Collections;
import java.util.Set;

public class UnmodifiableSetMultimap extends ReadOnlyMultimap implements SetMultimap {
    @Override
    public Set get(Object object) {
        return Collections.unmodifiableSet(this.delegate().get(object));
    }

    @Override
    public final Set entries() {
        return Maps.unmodifiableEntrySet(this.delegate().entries());
    }

    @Override
    public Set removeAll(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Set replaceValues(Object object, Iterable iterable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SetMultimap delegate() {
        // Assumes the wrapped multimap is a SetMultimap. Any other multimap fails here with
        // ClassCastException.
        return (SetMultimap)this.delegate;
    }

    public UnmodifiableSetMultimap(Multimap multimap) {
        super(multimap);
    }
}
