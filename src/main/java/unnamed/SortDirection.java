/*
 * Two-value enum naming the direction in which a list is sorted.
 */
package unnamed;

/** The order of a sorted list. */
public enum SortDirection {
    Ascending, Descending
}
