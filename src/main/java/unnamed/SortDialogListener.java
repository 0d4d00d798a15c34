/*
 * Song-list sort listener. It writes the picked mode and direction into the static AppFlags fields
 * and, when the fragment has an activity, into default shared preferences under sort_songs_by and
 * sort_songs_ascending. It then retitles the menu item if one exists and refreshes the list.
 */
package unnamed;

import android.preference.PreferenceManager;

/**
 * Applies the sort picked for the song list: keeps it in the settings and the preferences the
 * settings load from, retitles the sort menu item and re-sorts the list.
 */
public final class SortDialogListener implements SortListener {
    public final SongListFragment fragment;

    public SortDialogListener(SongListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSortChosen(int sortMode, boolean ascending) {
        AppFlags.sortSongsBy = sortMode;
        AppFlags.sortSongsAscending = ascending;
        // Without an activity only the in-memory flags change, and the choice is not persisted.
        if (fragment.activity != null) {
            PreferenceManager.getDefaultSharedPreferences(fragment.activity).edit()
                    .putInt("sort_songs_by", sortMode)
                    .putBoolean("sort_songs_ascending", ascending)
                    .apply();
        }
        if (fragment.sortMenuItem != null) {
            fragment.updateSortLabel();
        }
        // This runs last so the list re-sorts with the flags just set.
        fragment.refreshSelection(true);
    }
}
