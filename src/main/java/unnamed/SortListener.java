/*
 * Single-method callback that SortDialog invokes when its OK button is pressed.
 */
package unnamed;

/**
 * Receives the sort mode and direction picked in a SortDialog.
 */
public interface SortListener {
    void onSortChosen(int sortMode, boolean ascending);
}
