package unnamed;

import java.util.Comparator;

/**
 * Orders song rows by the song's creation time (modes 0 and 2) or modification time (modes 1 and
 * 3), oldest first when ascending. Rows without a song keep to the end.
 */
public final class SortComparator implements Comparator {
    public final boolean ascending;
    public final int mode;

    public SortComparator(boolean ascending, int mode) {
        this.ascending = ascending;
        this.mode = mode;
    }

    @Override
    public int compare(Object first, Object second) {
        Song a = (Song) ((ListItem2) first).data;
        Song b = (Song) ((ListItem2) second).data;
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? 1 : -1);
        }
        boolean modified = mode == 1 || mode == 3;
        int result = modified ? Long.compare(a.lastModified, b.lastModified) : Long.compare(a.dateCreated, b.dateCreated);
        return ascending ? result : -result;
    }
}
