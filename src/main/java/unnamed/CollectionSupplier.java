/*
 * Supplier that creates a new sorted container or builder on each call, using the stored
 * comparator, with kind choosing the container.
 */
package unnamed;

import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedMultiset;
import com.google.common.collect.ImmutableSortedSet;

import java.util.Comparator;
import java.util.TreeMap;
import java.util.function.Supplier;

public final class CollectionSupplier implements Supplier {
    public final int kind;
    public final Comparator comparator;

    public CollectionSupplier(Comparator comparator, int kind) {
        this.kind = kind;
        this.comparator = comparator;
    }

    @Override
    public final Object get() {
        // Kind 0 yields a mutable TreeMap, kinds 1 and 2 yield builders for an immutable sorted
        // map and set, and any other value goes to ImmutableSortedMultiset.b.
        switch (kind) {
            case 0:
                return new TreeMap<>(comparator);
            case 1:
                return new ImmutableSortedMap.Builder<>(comparator);
            case 2:
                return new ImmutableSortedSet.Builder<>(comparator);
            default:
                return ImmutableSortedMultiset.b(comparator);
        }
    }
}
