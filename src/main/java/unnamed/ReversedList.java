/*
 * Presents a live reversed view of a backing list: reads and writes go straight to that list with
 * indices mirrored. Element indices map i to size - 1 - i, while position indices (insertion
 * points, iterator starts and sublist bounds) map i to size - i through reverseIndex. With size 5,
 * get(0) reads backing index 4, and add(0, x) inserts at backing index 5, so x becomes the view's
 * first element.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ReversedList extends AbstractList {

    public final List list;

    public ReversedList(List list) {
        // A null backing list is rejected here rather than on first use.
        this.list = Preconditions.checkNotNull(list);
    }

    @Override // java.util.AbstractList, java.util.List
    public final void add(int i, Object obj) {
        list.add(reverseIndex(i), obj);
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final void clear() {
        this.list.clear();
    }

    @Override // java.util.AbstractList
    public final Object get(int i) {
        List lis = this.list;
        int size = lis.size();
        Preconditions.checkElementIndex(i, size);
        return lis.get((size - 1) - i);
    }

    @Override // java.util.AbstractCollection, java.lang.Iterable
    public final Iterator iterator() {
        return listIterator();
    }

    @Override // java.util.AbstractList, java.util.List
    public final ListIterator listIterator(int i) {
        // Wraps a backing iterator placed at the mirrored position; listIterator(0), which the
        // no-argument forms reach, starts at the backing list's end.
        return new ReversedListIterator(this, this.list.listIterator(reverseIndex(i)));
    }

    @Override // java.util.AbstractList, java.util.List
    public final Object remove(int i) {
        List lis = this.list;
        int size = lis.size();
        Preconditions.checkElementIndex(i, size);
        return lis.remove((size - 1) - i);
    }

    @Override // java.util.AbstractList
    public final void removeRange(int i, int i2) {
        // Clearing the reversed sublist removes the same elements from the backing list.
        subList(i, i2).clear();
    }

    public final int reverseIndex(int i) {
        int size = this.list.size();
        // checkPositionIndex accepts i == size, so with size 5 both ends map: 0 to 5 and 5 to 0.
        Preconditions.checkPositionIndex(i, size);
        return size - i;
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.List
    public final int size() {
        return this.list.size();
    }

    @Override // java.util.AbstractList, java.util.List
    public final List subList(int i, int i2) {
        List lis = this.list;
        Preconditions.checkPositionIndexes(i, i2, lis.size());
        // The view range [i, i2) is backing range [size - i2, size - i), reversed again. With size
        // 5, subList(1, 3) is backing subList(2, 4), shown as backing elements 3 then 2.
        return Lists.reverse(lis.subList(reverseIndex(i2), reverseIndex(i)));
    }

    @Override // java.util.AbstractList, java.util.List
    public final Object set(int i, Object obj) {
        List lis = this.list;
        int size = lis.size();
        Preconditions.checkElementIndex(i, size);
        return lis.set((size - 1) - i, obj);
    }
}
