/*
 * Calls the second row's compareTo with the first row, which flips the natural order: when A sorts
 * before B naturally, compare(A, B) is positive.
 */
package unnamed;

import java.util.Comparator;

/**
 * Orders library list rows. Mode 8, which the lists sort by when not ascending, is the reverse of
 * the rows' natural (title) order.
 */
public final class ItemComparator implements Comparator {
    public final int mode;

    public ItemComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object first, Object second) {
        return ((LibraryListItem) second).compareTo(first);
    }
}
