/*
 * Base for Guava ImmutableMap subclasses that supply an iterator and build their entry, key and
 * value views from this map through jw2, pw2 and rw2.
 */
package unnamed;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.UnmodifiableIterator;

public abstract class ImmutableMapView extends ImmutableMap {
    public abstract UnmodifiableIterator iterator();

    @Override
    public final ImmutableSet createEntrySet() {
        return new jw2(this, 0);
    }

    /**
     * Unlike the entry and value factories, the key-set factory is not final, so subclasses may
     * replace it.
     */
    @Override
    public ImmutableSet createKeySet() {
        return new pw2(this);
    }

    @Override
    public final ImmutableCollection createValues() {
        return new rw2(0, this);
    }
}
