package unnamed;

/**
 * A menu entry that sorts by its key. Entries without a key
 * are placed after entries that have one.
 */
public final class SortableEntry implements Comparable {
    public String sortKey;
    public String value;
    public String label;
    public String key;

    @Override
    public int compareTo(Object other) {
        String otherKey = ((SortableEntry) other).key;
        String ownKey = key;
        if (otherKey == null) {
            if (ownKey == null) return 0;
            return -1;
        } else {
            if (ownKey == null) return 1;
            else {
                return AppFlags.compareText(ownKey, otherKey);
            }
        }
    }
}
