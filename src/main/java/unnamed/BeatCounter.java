/*
 * Keeps the list in a backing array that grows by at least doubling, so a run of adds costs
 * amortized constant time. Every method reads or shifts only the live prefix values[0..size).
 * Insertion and removal move the tail with System.arraycopy, and clearing only resets size, so old
 * entries stay in the array until later adds overwrite them.
 */
package unnamed;

import java.util.Arrays;

/**
 * A growable list of ints (ids, tempos, page numbers, positions). values may be longer than size;
 * only the first size entries are in the list.
 */
public final class BeatCounter {
    public int[] values;
    public int size;

    public BeatCounter() {
        this(16, 0);
    }

    /**
     * Starts with room for capacity values, of which the first size are in the list (as zeros).
     */
    public BeatCounter(int capacity, int size) {
        // Capacity is raised to at least size so the zero-filled prefix always fits; new
        // BeatCounter(4, 10) gets a 10-slot array holding ten zeros.
        values = new int[Math.max(capacity, size)];
        this.size = size;
    }

    public BeatCounter(BeatCounter other) {
        // Copies only the live entries, keeping at least one slot; spare capacity of other is not
        // carried over, and an empty source gives a length-1 array.
        values = Arrays.copyOf(other.values, Math.max(other.size, 1));
        size = other.size;
    }

    public final void ensureCapacity(int capacity) {
        if (values.length < capacity) {
            // Grows to the larger of the request and double the current length: from 16 slots a
            // request for 17 gives 32, while an addAll that needs 100 gets 100 at once.
            values = Arrays.copyOf(values, Math.max(capacity, values.length * 2));
        }
    }

    public final void add(int value) {
        ensureCapacity(size + 1);
        values[size++] = value;
    }

    public final void addAll(BeatCounter other) {
        ensureCapacity(size + other.size);
        System.arraycopy(other.values, 0, values, size, other.size);
        size += other.size;
    }

    public final void insert(int index, int value) {
        ensureCapacity(size + 1);
        // Shifts values[index..size) one slot to the right to open a gap; index equal to size
        // appends with nothing shifted.
        System.arraycopy(values, index, values, index + 1, size - index);
        values[index] = value;
        size++;
    }

    public final int get(int index) {
        // Only the upper bound is checked here; a negative index fails in the array access itself.
        if (index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        return values[index];
    }

    public final void setAt(int index, int value) {
        if (index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        values[index] = value;
    }

    public final int removeAt(int index) {
        int value = get(index);
        // Closes the gap by moving the size-index-1 entries after index one slot left; the old
        // last slot is left as is and falls outside size.
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
        return value;
    }

    /**
     * Removes the first occurrence of value; returns false when it is not in the list.
     */
    public final boolean remove(int value) {
        int index = indexOf(value);
        if (index < 0) {
            return false;
        }
        removeAt(index);
        return true;
    }

    public final int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public final boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    public final boolean isEmpty() {
        return size == 0;
    }

    public final void clear() {
        // The array keeps its capacity and old values; they are outside the list and get
        // overwritten by later adds.
        size = 0;
    }

    public final int[] toArray() {
        // Returns a new array of exactly size entries, so callers can change it without touching
        // the list.
        return Arrays.copyOf(values, size);
    }
}
