/*
 * Enum of the three keys a file listing can be sorted on.
 */
package unnamed;

/** What a file listing is sorted by. */
public enum SortField {
    SortByName, SortBySize, SortByDate
}
