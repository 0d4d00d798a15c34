/*
 * Wraps a value with a checked flag for a multi-choice list. The label is fixed at construction by
 * String.valueOf, so a null value shows as "null".
 */
package unnamed;

/**
 * One entry of a multi-choice list: the value it stands for, the label shown for it and whether it
 * is checked. Entries sort by their values, which must then be Comparable.
 */
public class SelectableItem implements Comparable<SelectableItem> {
    public final Object value;
    public final String label;
    public boolean selected;

    public SelectableItem(Object value) {
        this(value, false);
    }

    public SelectableItem(Object value, boolean selected) {
        this.value = value;
        this.label = String.valueOf(value);
        this.selected = selected;
    }

    @Override
    public int compareTo(SelectableItem other) {
        // Casts the value to Comparable, so sorting entries whose values are not Comparable throws
        // ClassCastException.
        return ((Comparable) this.value).compareTo(other.value);
    }
}
