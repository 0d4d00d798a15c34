/*
 * Read-only ListIterator that passes each element of a backing iterator through the mapper of its
 * owning list. kind fixes which list class the mapper is read from; add and set always throw.
 * Index and hasPrevious queries go straight to the backing iterator, and previous returns mapped
 * elements.
 */
package unnamed;

import java.util.AbstractList;
import java.util.ListIterator;

public final class TransformingListIterator extends TransformingIterator implements ListIterator {
    public final int kind;
    public final AbstractList backingList;

    public TransformingListIterator(AbstractList backingList, ListIterator iterator, int kind) {
        super(iterator, 1);
        this.kind = kind;
        this.backingList = backingList;
    }

    @Override
    public final void add(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object transform(Object object) {
        int selector = this.kind;
        AbstractList list = this.backingList;
        // kind 0 expects a TransformedList and any other kind a TransformedListView; a mismatch
        // throws ClassCastException. The mapper is read on every call, not stored.
        switch (selector) {
            case 0:
                return ((ValueMapper)((TransformedList)list).mapper).apply(object);
            default:
                return ((ValueMapper)((TransformedListView)list).mapper).apply(object);
        }
    }

    @Override
    public final boolean hasPrevious() {
        return ((ListIterator)backingIterator).hasPrevious();
    }

    @Override
    public final int nextIndex() {
        return ((ListIterator)backingIterator).nextIndex();
    }

    @Override
    public final Object previous() {
        // Steps the backing iterator back and maps the element it returns.
        return transform(((ListIterator)backingIterator).previous());
    }

    @Override
    public final int previousIndex() {
        return ((ListIterator)backingIterator).previousIndex();
    }

    @Override
    public final void set(Object object) {
        throw new UnsupportedOperationException();
    }
}
