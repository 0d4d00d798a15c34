package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Read-only Collection view over an int array whose elements are exposed as UInt values. Every
 * mutator throws UnsupportedOperationException, while reads go straight to the array.
 */
public final class UIntArray implements Collection, ReadOnlyCollectionMarker {

    /**
     * The constructor keeps the array it is given without copying it. Later writes to that array
     * show through in size, contains and iteration.
     */
    public final int[] storage;

    public UIntArray(int[] storage) {
        this.storage = storage;
    }

    /**
     * Not supported, this collection is read-only.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public final boolean add(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * Not supported, this collection is read-only.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public final boolean addAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * Not supported, this collection is read-only.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public final void clear() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * Returns <tt>true</tt> if this collection contains the specified element.
     *
     * @param element element whose presence in this collection is to be tested
     * @return <tt>true</tt> if this collection contains the specified element
     */
    @Override
    public final boolean contains(Object element) {
        // An element that is not a UInt can never be present, so the answer is false rather than a
        // failed cast.
        if (!(element instanceof UInt)) {
            return false;
        }
        return ArrayUtils.containsInt(storage, ((UInt) element).data);
    }

    /**
     * Returns <tt>true</tt> if this collection contains all of the elements in the specified collection.
     *
     * @param elements collection to be checked for containment in this collection
     * @return <tt>true</tt> if this collection contains all of the elements in the specified collection
     */
    @Override
    public final boolean containsAll(Collection elements) {
        // An empty argument collection is trivially contained, so the result is true without
        // scanning.
        if (!elements.isEmpty()) {
            for (Object element : elements) {
                // The first element that is not a UInt, or is not found in the array, makes the
                // whole result false and ends the loop.
                if (!(element instanceof UInt) || !ArrayUtils.containsInt(storage, ((UInt) element).data)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Compares the specified object with this object for equality.
     *
     * @param other object to be compared for equality with this object
     * @return <tt>true</tt> if the specified object is equal to this object
     */
    @Override
    public final boolean equals(Object other) {
        return other instanceof UIntArray && this.storage.equals(((UIntArray) other).storage);
    }

    /**
     * Returns the hash code value for this object.
     *
     * @return the hash code value for this object
     */
    @Override
    public final int hashCode() {
        // The hash is taken element by element over the array contents, so it changes whenever the
        // array is written.
        return Arrays.hashCode(storage);
    }

    /**
     * Returns <code>true</code> if this collection contains no elements.
     *
     * @return <code>true</code> if this collection contains no elements
     */
    @Override
    public final boolean isEmpty() {
        return storage.length == 0;
    }

    /**
     * Returns an iterator over the elements of this object.
     *
     * @return an iterator over the elements of this object
     */
    @Override
    public final Iterator iterator() {
        // Iteration reads the same array through playlistLayout, so it sees the array's current
        // contents.
        return new playlistLayout(storage, 4);
    }

    /**
     * Not supported, this collection is read-only.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public final boolean remove(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * Not supported, this collection is read-only.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public final boolean removeAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * Not supported, this collection is read-only.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public final boolean retainAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * Returns the number of elements in this collection.
     *
     * @return the number of elements in this collection
     */
    @Override
    public final int size() {
        return storage.length;
    }

    /**
     * Returns an array containing all of the elements of this collection.
     *
     * @return an array containing all of the elements in this collection
     */
    @Override
    public final Object[] toArray() {
        // Both toArray forms hand this collection to ByteUtil, which builds the result from it.
        return ByteUtil.toObjectArray(this);
    }

    /**
     * Returns an array containing all the elements in this collection whose runtime type is that of the specified
     * array.
     *
     * @param array the array into which the elements of this collection are to be stored, if it is big enough;
     *              otherwise, a new array of the same runtime type is allocated for this purpose.
     * @return an array containing the elements of this collection
     */
    @Override
    public final Object[] toArray(Object[] array) {
        return ByteUtil.toTypedArray(this, array);
    }

    /**
     * Returns a string representation of this object.
     *
     * @return a string representation of this object
     */
    @Override
    public final String toString() {
        return "UIntArray(storage=" + Arrays.toString(storage) + ")";
    }
}
