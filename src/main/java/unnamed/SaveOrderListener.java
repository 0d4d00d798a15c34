/*
 * Turns whatever order the group currently shows into its stored order, then brings the sort and
 * shuffle items and the selection in line with it.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * "Yes" to saving the shuffled order of the open group: the order shown becomes the group's own
 * (manual) order, which the database stores with the group's sort settings.
 */
public final class SaveOrderListener implements DialogInterface.OnClickListener {
    public final LibraryGroupFragment fragment;

    public SaveOrderListener(LibraryGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SortableSongList group = this.fragment.currentGroup;
        SongLibrary database = this.fragment.screenState.database;
        // With no group open or no database, the click does nothing.
        if (group == null || database == null) {
            return;
        }
        // The shown list is copied before songs is cleared, so the order survives even if
        // getCurrentList returns the songs list itself.
        java.util.ArrayList shown = new java.util.ArrayList(group.getCurrentList());
        group.songs.clear();
        group.songs.addAll(shown);
        // Sort mode 0 with ascending true is the manual order.
        group.sortMode = 0;
        group.ascending = true;
        database.saveGroupSongs(group, false);
        database.saveSortOptions(group, group.getSource());
        this.fragment.updateSortAndShuffleItems(group);
        this.fragment.refreshSelection(true);
    }
}
