/*
 * Live Map.Entry view of one slot in an ArrayMap's parallel keys and values arrays. The entry
 * records the map's modCount when it is created, and every read or write compares against it
 * first. Any structural change to the map after the entry was handed out therefore makes the entry
 * throw ConcurrentModificationException instead of reading a shifted slot.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.Objects;

public final class ArrayMapEntry implements Map.Entry, MapEntryMarker {
    public final ArrayMap map;
    public final int index;
    /**
     * Snapshot of map.modCount taken in the constructor; it is never refreshed.
     */
    public final int expectedModCount;

    public ArrayMapEntry(ArrayMap map, int index) {
        this.map = map;
        this.index = index;
        this.expectedModCount = map.modCount;
    }

    public final void checkForComodification() {
        if (map.modCount != expectedModCount) {
            throw new ConcurrentModificationException(
                    "The backing map has been modified after this entry was obtained.");
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof Map.Entry)) {
            return false;
        }
        Map.Entry other = (Map.Entry) o;
        return IntCompare.equal(other.getKey(), getKey())
                && IntCompare.equal(other.getValue(), getValue());
    }

    @Override
    public final Object getKey() {
        checkForComodification();
        return map.keys[index];
    }

    @Override
    public final Object getValue() {
        checkForComodification();
        // values may be null while keys exists, because setValue allocates it lazily.
        return Objects.requireNonNull(map.values)[index];
    }

    @Override
    public final int hashCode() {
        Object key = getKey();
        int keyHash = (key != null) ? key.hashCode() : 0;
        Object value = getValue();
        int valHash = (value != null) ? value.hashCode() : 0;
        // Follows the Map.Entry hash formula with null counted as 0: key hash 6 and value hash 3
        // give 6 ^ 3 = 5.
        return keyHash ^ valHash;
    }

    @Override
    public final Object setValue(Object newValue) {
        checkForComodification();
        // The map's own mutability check runs after the staleness check.
        map.checkMutable();
        ArrayMap m = map;
        Object[] values = m.values;
        // Allocates values lazily with the same length as keys, so index is valid in both arrays.
        if (values == null) {
            Object[] keys = m.keys;
            int size = keys.length;
            if (size < 0) {
                Log2.error("capacity must be non-negative.");
                return null;
            }
            values = new Object[size];
            m.values = values;
        }
        int idx = index;
        Object previous = values[idx];
        values[idx] = newValue;
        return previous;
    }

    @Override
    public final String toString() {
        return getKey() + "=" + getValue();
    }
}
