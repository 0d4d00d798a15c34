/*
 * Wraps a list iterator over a MultimapCollection's delegate list so that each move or edit first
 * runs verifyCollectionModCount before delegating. Inserts also raise the owning multimap's
 * totalSize, and an insert into a previously empty collection calls addToMap.
 */
package unnamed;

import java.util.List;
import java.util.ListIterator;

public final class CollectionListIterator extends CollectionViewIterator implements ListIterator {
	public final MultimapCollection owner;

	public CollectionListIterator(MultimapCollection multimapCollection, int index) {
		// The delegate is cast to List, so this constructor needs a list-backed collection; index
		// sets the starting cursor position as List.listIterator does.
		super(multimapCollection, ((List) multimapCollection.delegate).listIterator(index), (byte) 0);
		owner = multimapCollection;
	}

	public CollectionListIterator(MultimapCollection multimapCollection) {
		super(multimapCollection, (byte) 0);
		owner = multimapCollection;
	}

	@Override
	public final void add(Object obj) {
		MultimapCollection multimapCollection = this.owner;
		// Emptiness is read before the insert because it is never empty afterwards; adding the
		// first element to an empty collection is the only case that reaches addToMap.
		boolean wasEmpty = multimapCollection.isEmpty();
		verifyCollectionModCount();
		((ListIterator) this.iterator).add(obj);
		// Each element inserted here adds one to totalSize.
		multimapCollection.multimap.totalSize++;
		if (wasEmpty) {
			multimapCollection.addToMap();
		}
	}

	@Override
	public final boolean hasPrevious() {
		verifyCollectionModCount();
		return ((ListIterator) this.iterator).hasPrevious();
	}

	@Override
	public final int nextIndex() {
		verifyCollectionModCount();
		return ((ListIterator) this.iterator).nextIndex();
	}

	@Override
	public final Object previous() {
		verifyCollectionModCount();
		return ((ListIterator) this.iterator).previous();
	}

	@Override
	public final int previousIndex() {
		verifyCollectionModCount();
		return ((ListIterator) this.iterator).previousIndex();
	}

	@Override
	public final void set(Object obj) {
		// Replacing an element leaves the size unchanged, so neither totalSize nor addToMap is
		// touched.
		verifyCollectionModCount();
		((ListIterator) this.iterator).set(obj);
	}
}
