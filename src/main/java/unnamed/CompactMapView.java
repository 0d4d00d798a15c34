/*
 * Provides a Set view over a CompactHashMap. A kind of 0 acts as the entry set and any other kind
 * as the key set, which shows in the iterator each kind returns. When delegateOrNull returns a
 * Map, contains, iterator and remove forward to that map's entrySet or keySet. Otherwise they read
 * the map's own arrays and hash table directly. clear and size act on the whole map whatever the
 * kind.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class CompactMapView extends AbstractSet {
    /**
     * 0 selects entry-set behavior; any other value selects key-set behavior.
     */
    public final int kind;
    public final CompactHashMap map;

    public CompactMapView(CompactHashMap compactHashMap, int i) {
        this.kind = i;
        this.map = compactHashMap;
    }

    @Override
    public final void clear() {
        // Both kinds clear the backing map, so clearing the view empties the map itself.
        switch (this.kind) {
            case 0:
                this.map.clear();
                return;
            default:
                this.map.clear();
                return;
        }
    }

    @Override
    public final boolean contains(Object obj) {
        boolean containsKey;
        Map delegate;
        boolean z;
        int index;
        Object storedValue;
        switch (this.kind) {
            case 0:
                CompactHashMap compactHashMap = this.map;
                delegate = compactHashMap.delegateOrNull();
                if (delegate != null) {
                    containsKey = delegate.entrySet().contains(obj);
                    return containsKey;
                }
                // Only a Map.Entry can match. It matches when its key is present and the stored
                // value equals its value by ObjectEquality.areEqual; a present key with a
                // different value is no match.
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    Object key = entry.getKey();
                    index = compactHashMap.indexOf(key);
                    if (index != -1) {
                        storedValue = compactHashMap.requireValues()[index];
                        z = ObjectEquality.areEqual(storedValue, entry.getValue());
                        return z;
                    }
                }
                // Reached when the object isn't a Map.Entry or its key isn't in the map.
                z = false;
                return z;
            default:
                // For the key view, membership is exactly containsKey on the backing map.
                containsKey = this.map.containsKey(obj);
                return containsKey;
        }
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                CompactHashMap compactHashMap = this.map;
                Map delegate = compactHashMap.delegateOrNull();
                // Both kinds build a CompactIterator over the same map and differ only in the int
                // argument: 1 for entries, 0 for keys.
                return delegate != null ? delegate.entrySet().iterator() : new CompactIterator(compactHashMap, 1);
            default:
                CompactHashMap compactHashMap2 = this.map;
                Map delegate2 = compactHashMap2.delegateOrNull();
                return delegate2 != null ? delegate2.keySet().iterator() : new CompactIterator(compactHashMap2, 0);
        }
    }

    @Override
    public final boolean remove(Object obj) {
        Map delegate;
        int index;
        int mask;
        boolean remove;
        switch (this.kind) {
            case 0:
                CompactHashMap compactHashMap = this.map;
                delegate = compactHashMap.delegateOrNull();
                if (delegate != null) {
                    remove = delegate.entrySet().remove(obj);
                } else if (!(obj instanceof Map.Entry)) {
                    remove = false;
                } else {
                    // When needsAllocArrays reports true, the arrays are never read and the
                    // removal returns false.
                    if (compactHashMap.needsAllocArrays()) {
                        remove = false;
                    } else {
                        Map.Entry entry = (Map.Entry) obj;
                        // The same mask goes to both removeEntry and moveLastEntry, so the two
                        // agree on hash-table positions.
                        mask = compactHashMap.hashTableMask();
                        Object key = entry.getKey();
                        Object value = entry.getValue();
                        Object table = compactHashMap.table;
                        Objects.requireNonNull(table);
                        // The entry is only removed when both key and value match; -1 means no
                        // such entry.
                        index = CompactHashing.removeEntry(key, value, mask, table, compactHashMap.requireEntries(), compactHashMap.requireKeys(), compactHashMap.requireValues());
                        if (index == -1) {
                            // A failed match returns before any compaction, size change or
                            // metadata change, so the map is left as it was.
                            return false;
                        }
                        compactHashMap.moveLastEntry(index, mask);
                        compactHashMap.size--;
                        // bump the modification count
                        compactHashMap.metadata += 32;
                        remove = true;
                    }
                }
                return remove;
            default:
                CompactHashMap compactHashMap2 = this.map;
                delegate = compactHashMap2.delegateOrNull();
                if (delegate != null) {
                    remove = delegate.keySet().remove(obj);
                } else {
                    // Any result other than the NOT_FOUND sentinel, compared by reference, counts
                    // as a removal.
                    remove = compactHashMap2.removeHelper(obj) != CompactHashMap.NOT_FOUND;
                }
                return remove;
        }
    }

    @Override
    public final int size() {
        switch (this.kind) {
            case 0:
                // Entry and key views always report the same size as the map.
                return this.map.size();
            default:
                return this.map.size();
        }
    }
}
