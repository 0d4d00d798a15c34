/*
 * Stores ints in a plain array that grows by copying. add and addAll reserve room first, and get
 * checks the index against size, not against the array length.
 */
package unnamed;

import java.util.Arrays;

/**
 * A growable list of ints: the first size entries of values are in use.
 */
public class IntList {
    public int size;
    public int[] values;

    public IntList() {
        this.values = new int[16];
    }

    public void add(int value) {
        ensureCapacity(size + 1);
        values[size++] = value;
    }

    public void addAll(IntList other) {
        ensureCapacity(size + other.size);
        System.arraycopy(other.values, 0, values, size, other.size);
        size += other.size;
    }

    public void ensureCapacity(int capacity) {
        if (capacity > values.length) {
            // Growth is at least 7/4 of the old length: adding a 17th value to 16 slots makes 28.
            values = Arrays.copyOf(values, Math.max(capacity, values.length * 7 / 4));
        }
    }

    public int get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        return values[index];
    }
}
