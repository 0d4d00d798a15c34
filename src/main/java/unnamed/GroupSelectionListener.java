/*
 * A stateless callback contract: one call for each row change and one for a bulk change.
 */
package unnamed;

/**
 * Told when a row of a library list is checked or unchecked while selection is active, and when
 * the checked rows were changed all at once.
 */
public interface GroupSelectionListener {
    void onItemChecked(LibraryListItem item, boolean checked);

    void onSelectionChanged();
}
