/*
 * A picked order goes first into the shared AppFlags arrays at slot 11. It is then saved in the
 * default preferences under keys ending in that slot, such as sorting_method_11, and finally the
 * fragment rebuilds its list.
 */
package unnamed;

import android.preference.PreferenceManager;

/**
 * Applies the order picked for the bookmarks tab: keeps it in the tab's settings slot (11) and in
 * the preferences that slot loads from, then rebuilds the list.
 */
public final class BookmarkSortListener implements SortListener {
    public static final int SORT_INDEX = 11;
    public final BookmarkSongFragment fragment;

    public BookmarkSortListener(BookmarkSongFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSortChosen(int sortMode, boolean ascending) {
        AppFlags.sortingMethods[SORT_INDEX] = sortMode;
        AppFlags.groupAscending[SORT_INDEX] = ascending;
        // With no activity attached the preferences are skipped, but the in-memory choice and the
        // refresh still apply.
        if (this.fragment.activity != null) {
            PreferenceManager.getDefaultSharedPreferences(this.fragment.activity).edit()
                    .putInt("sorting_method_" + SORT_INDEX, sortMode)
                    .putBoolean("group_ascending_" + SORT_INDEX, ascending)
                    .apply();
        }
        this.fragment.refreshSelection(true);
    }
}
