/*
 * Base collection whose mutators all throw UnsupportedOperationException and whose array
 * conversion relies on the subclass's size() and copyIntoArray. toArray(Object[]) sizes or reuses
 * the destination array, then asks copyIntoArray to fill it. Subclasses that override
 * internalArray, getStartIndex and getEndIndex let it copy a slice of a backing array directly
 * instead. The kind field selects a switch branch in every method, and the branches behave the
 * same except for which empty array toArray() passes.
 */
package unnamed;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;

/**
 * A {@link Collection} that rejects every modification.
 */
public abstract class ImmutableCollection3 extends AbstractCollection implements Serializable {
    /**
     * Two separate zero-length template arrays; toArray() passes one of them, and for an empty
     * collection it returns that same shared instance.
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];
    public static final Object[] EMPTY_ARRAY_ALT = new Object[0];
    /**
     * Picks the switch branch in each method; the branches differ only in which template toArray()
     * uses.
     */
    public final int kind;

    /**
     * Constructor for use by subclasses.
     */
    public ImmutableCollection3(int kind) {
        super();
        this.kind = kind;
    }

    /**
     * Read only after internalArray returns non-null, so a subclass that returns a backing array
     * must override both bounds; the end bound is exclusive.
     */
    public int getStartIndex() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            case 1:
            default:
                throw new UnsupportedOperationException();
        }
    }

    public int getEndIndex() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            case 1:
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Returning null here sends toArray to copyIntoArray instead of a slice copy.
     */
    public Object[] internalArray() {
        switch (this.kind) {
            case 0:
                return null;
            case 1:
            default:
                return null;
        }
    }

    /**
     * Guaranteed to throw an exception and leave the collection unmodified.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public final boolean add(Object e) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            case 1:
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Guaranteed to throw an exception and leave the collection unmodified.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public final boolean remove(Object object) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            case 1:
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Guaranteed to throw an exception and leave the collection unmodified.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public final boolean addAll(Collection c) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            case 1:
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Guaranteed to throw an exception and leave the collection unmodified.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public final boolean removeAll(Collection c) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            case 1:
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Guaranteed to throw an exception and leave the collection unmodified.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public final boolean retainAll(Collection c) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            case 1:
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Guaranteed to throw an exception and leave the collection unmodified.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public final void clear() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            case 1:
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Must write the elements in order, starting at index 0, into an array at least size() long;
     * toArray ignores the return value.
     */
    public abstract int copyIntoArray(Object[] dst);

    @Override
    public final Object[] toArray() {
        switch (this.kind) {
            case 0:
                return this.toArray(EMPTY_ARRAY);
            case 1:
            default:
                return this.toArray(EMPTY_ARRAY_ALT);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public final Object[] toArray(Object[] other) {
        switch(this.kind) {
            case 0: {
                Objects.requireNonNull(other);
                int size = this.size();

                // A too-small array is replaced; a larger one is reused and marked with null right
                // after the last element. For size 3, a length-5 array gets null at index 3 and
                // keeps whatever is at index 4.
                if (other.length < size) {
                    Object[] internal = this.internalArray();
                    if (internal != null) {
                        // Passing other.getClass() keeps the caller's array type, so a String[] in
                        // gives a String[] out, of length end minus start.
                        return Arrays.copyOfRange(internal, this.getStartIndex(), this.getEndIndex(), other.getClass());
                    }

                    // Shrinking to length 0 before growing yields a fresh array of other's
                    // component type whose size slots are all null, without copying the caller's
                    // elements.
                    if (other.length != 0) {
                        other = Arrays.copyOf(other, 0);
                    }
                    other = Arrays.copyOf(other, size);
                } else if (other.length > size) {
                    other[size] = null;
                }

                this.copyIntoArray(other);
                return other;
            }
            case 1:
            default: {
                // Same steps as kind 0.
                Objects.requireNonNull(other);
                int size = this.size();

                if (other.length < size) {
                    Object[] internal = this.internalArray();
                    if (internal != null) {
                        return Arrays.copyOfRange(internal, this.getStartIndex(), this.getEndIndex(), other.getClass());
                    }

                    if (other.length != 0) {
                        other = Arrays.copyOf(other, 0);
                    }
                    other = Arrays.copyOf(other, size);
                } else if (other.length > size) {
                    other[size] = null;
                }

                this.copyIntoArray(other);
                return other;
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public final Spliterator spliterator() {
        switch (this.kind) {
            case 0:
                // 1296 is IMMUTABLE | NONNULL | ORDERED (0x400 + 0x100 + 0x10);
                // Spliterators.spliterator adds SIZED and SUBSIZED and walks iterator().
                return Spliterators.spliterator((Collection) this, 1296);
            case 1:
            default:
                return Spliterators.spliterator((Collection) this, 1296);
        }
    }
}
