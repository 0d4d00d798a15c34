/*
 * Per-tab sort listener. index picks the slot in the static AppFlags arrays and the suffix of the
 * sorting_method_ and group_ascending_ preference keys, so each group tab keeps its own order. The
 * fragment then updates its sort button and refreshes the list.
 */
package unnamed;

import android.preference.PreferenceManager;

/**
 * Applies the order picked for a group tab's list of groups: keeps it in the settings slot of the
 * tab's sort index and in the preferences those slots load from, retitles the sort item and
 * re-sorts the list. kind is the caller's code for this use (3, a group tab's own order).
 */
public final class SortSelectionListener implements SortListener {
    public final int index;
    public final int kind;
    public final LibraryGroupFragment fragment;

    public SortSelectionListener(int index, int kind, LibraryGroupFragment fragment) {
        this.index = index;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onSortChosen(int sortMode, boolean ascending) {
        // index must be within the arrays' bounds, or this throws before anything is saved. For
        // example, index 6 writes slot 6 and the key sorting_method_6.
        AppFlags.sortingMethods[index] = sortMode;
        AppFlags.groupAscending[index] = ascending;
        if (fragment.activity != null) {
            PreferenceManager.getDefaultSharedPreferences(fragment.activity).edit()
                    .putInt("sorting_method_" + index, sortMode)
                    .putBoolean("group_ascending_" + index, ascending)
                    .apply();
        }
        fragment.updateSortButton();
        fragment.refreshSelection(true);
    }
}
