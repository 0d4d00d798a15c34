/*
 * Presents a list that is always empty and rejects every insertion with an
 * IllegalArgumentException naming the stored key. Reads go to the shared empty list.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.ForwardingList;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class KeyPredicateList extends ForwardingList {
    public final Object key;

    public KeyPredicateList(Object key) {
        this.key = key;
    }

    @Override
    public final void add(int index, Object element) {
        // In an empty list 0 is the only valid position, so any other index fails with
        // IndexOutOfBoundsException before the key error.
        Preconditions.checkPositionIndex(index, 0);
        throw new IllegalArgumentException("Key does not satisfy predicate: " + key);
    }

    @Override
    public final boolean add(Object element) {
        // Routing through the indexed form gives both entry points the same failure. The return is
        // never reached.
        add(0, element);
        return true;
    }

    @Override
    public final boolean addAll(int index, Collection collection) {
        // A null collection fails first, then a bad index, then the key error.
        Preconditions.checkNotNull(collection);
        Preconditions.checkPositionIndex(index, 0);
        throw new IllegalArgumentException("Key does not satisfy predicate: " + key);
    }

    @Override
    public final boolean addAll(Collection collection) {
        addAll(0, collection);
        return true;
    }

    @Override
    public final List delegate() {
        // Reads go to the immutable empty list, so size is always 0.
        return Collections.EMPTY_LIST;
    }
}
