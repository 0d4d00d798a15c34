/*
 * Presents an immutable map as a read-only view whose values are single-element sets. Size, key
 * lookups, hashing and the key set are delegated to the wrapped map, and a value is wrapped only
 * when it is read or iterated.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.UnmodifiableIterator;

public final class SetValuedMapView extends ImmutableMapView {
    public final ImmutableMap map;

    public SetValuedMapView(ImmutableMap map2) {
        this.map = map2;
    }

    @Override
    public final boolean isPartialView() {
        return this.map.isPartialView();
    }

    @Override
    public final int size() {
        return this.map.size();
    }

    @Override
    public final boolean containsKey(Object key) {
        return this.map.containsKey(key);
    }

    @Override
    public final Object get(Object key) {
        // A missing key gives null rather than an empty set, while a present value v comes back as
        // the set {v}.
        Object result = this.map.get(key);
        if (result == null) {
            return null;
        }
        return ImmutableSet.of(result);
    }

    @Override
    public final boolean isHashCodeFast() {
        return this.map.isHashCodeFast();
    }

    @Override
    public final int hashCode() {
        // The hash code is the wrapped map's own, not one recomputed from the set-valued entries.
        return this.map.hashCode();
    }

    @Override
    public final ImmutableSet createKeySet() {
        return this.map.keySet();
    }

    @Override
    public final UnmodifiableIterator iterator() {
        UnmodifiableIterator entryIterator = this.map.entrySet().iterator();
        // wraps each entry so its value is exposed as a single-element set
        return new TransformingEntryIterator(entryIterator, 0);
    }
}
