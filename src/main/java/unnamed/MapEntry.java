/*
 * A map entry that reads and writes through to an IndexedMap by position instead of holding its
 * own key or value.
 */
package unnamed;

public final class MapEntry extends BaseMapEntry {
    public final int index;
    public final IndexedMap map;

    public MapEntry(IndexedMap map, int index) {
        super(false, 0);
        this.index = index;
        this.map = map;
    }

    @Override
    public final Object getKey() {
        // The key is the index-th key of keyIndex's key set taken as a list, so it follows that
        // set's order.
        return this.map.keyIndex.keySet().asList().get(this.index);
    }

    @Override
    public final Object getValue() {
        return this.map.getValueAt(this.index);
    }

    @Override
    public final Object setValue(Object value) {
        return this.map.setValueAt(this.index, value);
    }
}
