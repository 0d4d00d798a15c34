/*
 * Exposes an ElementArrayList as a random-access List. Add, set and remove are not overridden, so
 * they fall back to AbstractList's UnsupportedOperationException. get goes through the backing
 * list, while size reads its elements list directly.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class ItemsSource extends AbstractList implements RandomAccess, ViewableList {

    public final ElementArrayList backingList;

    public ItemsSource(ElementArrayList l) {
        this.backingList = l;
    }

    /**
     * Returns an unmodifiable wrapper over the live elements list, so later changes to it show
     * through.
     */
    @Override
    public final List getUnderlyingElements() {
        return Collections.unmodifiableList(this.backingList.elements);
    }

    @Override
    public final Object get(int index) {
        return this.backingList.get(index);
    }

    @Override
    public final Iterator iterator() {
        return new MixedValueIterator(this);
    }

    @Override
    public final ListIterator listIterator(int index) {
        return new ItemsListIterator(this, index);
    }

    @Override
    public final ViewableList getUnmodifiableView() {
        return this;
    }

    @Override
    public final int size() {
        return this.backingList.elements.size();
    }
}
