/*
 * Stores the chosen order on the group first, so the database write, the menu items and the
 * refreshed selection all read the new order.
 */
package unnamed;

/**
 * Applies the order picked for the songs of the open group: the group keeps it, the database row
 * of the group stores it, and the list is re-sorted with the sort item retitled.
 */
public final class GroupSortListener implements SortListener {
    public final LibraryGroupFragment fragment;
    public final SortableSongList group;

    public GroupSortListener(LibraryGroupFragment fragment, SortableSongList group) {
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public void onSortChosen(int sortMode, boolean ascending) {
        this.group.sortMode = sortMode;
        this.group.ascending = ascending;
        SongLibrary database = this.fragment.screenState.database;
        // Without a database the order still applies to the group and to the list, but it is not
        // stored.
        if (database != null) {
            database.saveSortOptions(this.group, this.group.getSource());
        }
        this.fragment.updateSortAndShuffleItems(this.group);
        this.fragment.refreshSelection(true);
    }
}
