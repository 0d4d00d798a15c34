/*
 * Live list view of the values stored under one key of a LinkedListMultimap. Iteration uses
 * KeyValueIterator, and size reads the key's entry count on every call, so the view reflects later
 * changes to the multimap.
 */
package unnamed;

import com.google.common.collect.LinkedListMultimap;

import java.util.AbstractSequentialList;
import java.util.ListIterator;

public final class MultimapValueList extends AbstractSequentialList {
    public final Object key;
    public final LinkedListMultimap multimap;

    public MultimapValueList(LinkedListMultimap linkedListMultimap, Object obj) {
        this.key = obj;
        this.multimap = linkedListMultimap;
    }

    @Override
    public final ListIterator listIterator(int i) {
        return new KeyValueIterator(this.multimap, this.key, i);
    }

    @Override
    public final int size() {
        KeyList keyList = (KeyList) this.multimap.keyToKeyList.get(this.key);
        // A key with no entries has size 0.
        if (keyList == null) {
            return 0;
        }
        return keyList.count;
    }
}
