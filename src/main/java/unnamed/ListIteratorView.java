/*
 * Read-only ListIterator over an IndexedList that moves a cursor between 0 and a size fixed at
 * construction, fetching each element with list.get when it is stepped over. add and set always
 * throw UnsupportedOperationException.
 */
package unnamed;

import java.util.ListIterator;

public final class ListIteratorView extends IteratorBase implements ListIterator {
    /**
     * Read once in the constructor, so later changes to the list's length are not seen by hasNext.
     */
    public final int size;
    /**
     * Index of the element next() returns; previous() returns the one at cursor - 1.
     */
    public int cursor;
    public final IndexedList list;

    public ListIteratorView(IndexedList list, int index) {
        super(2);
        this.list = list;
        int size = list.size();
        // index may equal size, which places the cursor after the last element so only previous()
        // has anything to return.
        if (index < 0 || index > size) {
            IndexErrors.throwOutOfBounds(IndexMessages.positionMessage(index, size, "index"));
            throw null;
        }
        this.size = size;
        this.cursor = index;
    }

    public final Object getElement(int i) {
        return this.list.get(i);
    }

    @Override // java.util.ListIterator
    public final void add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.ListIterator, java.util.Iterator
    public final boolean hasNext() {
        return this.cursor < this.size;
    }

    @Override // java.util.ListIterator
    public final boolean hasPrevious() {
        return this.cursor > 0;
    }

    @Override // java.util.ListIterator, java.util.Iterator
    public final Object next() {
        if (hasNext()) {
            Object element = getElement(this.cursor);
            // Example: with cursor 0 and size 2, next returns element 0 and leaves the cursor at
            // 1, so nextIndex is 1 and previousIndex is 0.
            this.cursor++;
            return element;
        }
        // Past the end, the outcome is whatever IterationErrors.noSuchElement does; null is
        // returned only if that call returns.
        IterationErrors.noSuchElement();
        return null;
    }

    @Override // java.util.ListIterator
    public final int nextIndex() {
        return this.cursor;
    }

    @Override // java.util.ListIterator
    public final Object previous() {
        if (hasPrevious()) {
            int i = this.cursor - 1;
            this.cursor = i;
            return getElement(i);
        }
        IterationErrors.noSuchElement();
        return null;
    }

    @Override // java.util.ListIterator
    public final int previousIndex() {
        return this.cursor - 1;
    }

    @Override // java.util.ListIterator
    public final void set(Object obj) {
        throw new UnsupportedOperationException();
    }
}
