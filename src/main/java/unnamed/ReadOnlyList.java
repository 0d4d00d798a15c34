/*
 * A List base that rejects indexed add, addAll, remove and set with UnsupportedOperationException,
 * and implements equals, hashCode, indexOf and lastIndexOf by walking iterators. Elements are
 * compared with ByteUtil.areEqual, and iteration, list iterators and sub-lists are returned as
 * pageLoading, selectionMode and saveRunnable objects built on this list.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class ReadOnlyList extends AbstractIndexedList implements List {
    public ReadOnlyList() {}

    @Override
    public final void add(int index, Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean addAll(int index, Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean equals(Object object) {
        // Same reference is equal at once; anything not a List is unequal; a size mismatch is
        // unequal before any element is read.
        if (object == this) {
            return true;
        } else if (!(object instanceof List)) {
            return false;
        } else {
            Collection collection = (Collection)object;
            if (this.size() != collection.size()) {
                return false;
            } else {
                Iterator iterator = collection.iterator();
                Iterator iterator1 = this.iterator();
                Object object1;
                // Sizes already match, so the other iterator is read once per element of this one;
                // for example [1, 2] against [1, 3] passes the first pair and returns false at the
                // second.
                do {
                    if (!iterator1.hasNext()) {
                        return true;
                    }

                    object1 = iterator1.next();
                } while(ByteUtil.areEqual(object1, iterator.next()));

                return false;
            }
        }
    }

    @Override
    public final int hashCode() {
        int result = 1;
        Iterator iterator = this.iterator();

        while (iterator.hasNext()) {
            Object object = iterator.next();
            // Uses the List hash rule: for [1, 2] with Integer elements, 1 becomes 31*1+1 = 32,
            // then 31*32+2 = 994; a null element adds 0.
            result = 31 * result + (object != null ? object.hashCode() : 0);
        }

        return result;
    }

    @Override
    public int indexOf(Object element) {
        Iterator iterator = this.iterator();

        // Returns the first matching position, or -1 when the whole list has been scanned without
        // a match.
        for (int index = 0; iterator.hasNext(); ++index) {
            if (ByteUtil.areEqual(iterator.next(), element)) {
                return index;
            }
        }

        return -1;
    }

    @Override
    public Iterator iterator() {
        return new pageLoading(this, 0);
    }

    @Override
    public int lastIndexOf(Object element) {
        // Starts past the last element and walks back, so the first match found is the last one.
        ListIterator iterator = this.listIterator(this.size());

        while (iterator.hasPrevious()) {
            if (ByteUtil.areEqual(iterator.previous(), element)) {
                // After previous() returns the match, nextIndex() is that element's position; a
                // match at the last of three elements gives 2.
                return iterator.nextIndex();
            }
        }

        return -1;
    }

    @Override
    public ListIterator listIterator() {
        return new selectionMode(this, 0);
    }

    @Override
    public final Object remove(int index) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public List subList(int fromIndex, int toIndex) {
        return new saveRunnable(this, fromIndex, toIndex);
    }

    @Override
    public ListIterator listIterator(int index) {
        return new selectionMode(this, index);
    }

    /**
     * The int argument is ignored; this builds the same object as the no-argument constructor.
     */
    public ReadOnlyList(int ignored) {}
}
