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
        String s = ((SortableEntry) other).key;
        String s2 = key;
        if (s == null) {
            if (s2 == null) return 0;
            return -1;
        } else {
            if (s2 == null) return 1;
            else {
                return AppFlags.compareText(s2, s);
            }
        }
    }
}
