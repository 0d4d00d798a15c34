/*
 * Walks the Object array held in an ArrayHolder's items field, starting at the holder's startIndex
 * and moving one slot per next call; removal is not supported.
 */
package unnamed;

import java.util.Iterator;

/** Iterates over an array. */
public final class ArrayIterator implements Iterator {

    public final ArrayHolder array;
    public int index;

    public ArrayIterator(ArrayHolder holder) {
        array = holder;
        index = holder.startIndex;
    }

    @Override
    public final boolean hasNext() {
        // items is read and cast again on each call, so the bound is the length of whatever array
        // the holder has at that moment.
        return index < ((Object[]) array.items).length;
    }

    @Override
    public final Object next() {
        Object[] items = (Object[]) array.items;
        if (index < items.length) {
            return items[index++];
        }
        // Past the end, the failure is left to Assertions; the null below is returned only if
        // failNoSuchElement comes back normally.
        Assertions.failNoSuchElement();
        return null;
    }

    /**
     * Not implemented.
     */
    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
