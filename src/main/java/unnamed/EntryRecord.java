/*
 * Immutable holder that pairs a key and a value with an int index.
 */
package unnamed;

public final class EntryRecord {
    public final int index;
    public final EntryKey key;
    public final EntryValue value;

    public EntryRecord(EntryKey key, EntryValue value, int index) {
        this.key = key;
        this.value = value;
        this.index = index;
    }
}
