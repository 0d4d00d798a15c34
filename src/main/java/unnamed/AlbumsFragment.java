/*
 * Feeds the library group view with the database's books. buildGroupQuery runs each book through
 * the filter panel into a sorted holder. Name lookups use group type 3, and both delete callbacks
 * go through saveAlbumSongs before the selection and the neighbouring pages are refreshed.
 */
package unnamed;

import android.content.Context;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * Library Albums tab: each group is one of the library's books, whose songs can be browsed or deleted.
 */
public class AlbumsFragment extends LibraryGroupFragment {

    @Override
    public final SortableSongList getGroupByName(String name) {
        // Looks the name up among groups of type 3, the same value getSortIndex returns;
        // isGroupNameTaken treats a null result as a free name.
        return screenState.database.findGroup(AlbumListItem.COLUMNS, name, 3);
    }

    @Override
    public final boolean isGroupNameTaken(String name) {
        return screenState.database.findGroup(AlbumListItem.COLUMNS, name, 3) != null;
    }

    @Override
    public final TypedHolder buildGroupQuery(FilterPanel filterPanel, boolean naturalOrder) {
        ArrayList<AlbumListItem> groups = screenState.database.books;
        TypedHolder holder = new TypedHolder(4);
        holder.flag = naturalOrder;
        // The panel sets its watcher delay from the number of books before any matching starts.
        filterPanel.updateWatcherDelay(groups.size());
        for (AlbumListItem item : groups) {
            // Empty names are listed as a single space, as on the other group tabs.
            if (item.title.length() == 0) {
                // The space is written back into the book itself, so the title stays changed after
                // this pass.
                item.title = " ";
            }
            if (filterPanel.matchesGroup(item, filterPanel.searchMode == 3, true)) {
                filterPanel.addCountedItem(item.title, item, holder);
            }
        }
        holder.sortItems();
        return holder;
    }

    @Override
    public final int getSortIndex() {
        return 3;
    }

    @Override
    public final String getDefaultGroupName() {
        Context context = getActivity();
        return context != null ? context.getString(R.string.album) : "";
    }

    @Override
    public final void onGroupSelected(SortableSongList group) {
        AlbumListItem item = (AlbumListItem) group;
        // When saveAlbumSongs returns false, a dialog shows the group's display name and title and
        // the pages are not resumed; the selection is refreshed in both cases.
        if (!screenState.database.saveAlbumSongs(item)) {
            AppUtils.showFormattedDialog(activity, R.string.delete_group_failed, item.getDisplayName(activity), item.title);
        } else if (navigator != null) {
            navigator.resumeAdjacentPages();
        }
        refreshSelection(true);
    }

    @Override
    public final void onSongsSelected(ArrayList groups) {
        // Every chosen group goes through the same saveAlbumSongs call that onGroupSelected uses.
        GroupDialogs.deleteItems(activity, screenState.database, groups, (library, group) -> library.saveAlbumSongs((AlbumListItem) group));
        refreshSelection(true);
        if (navigator != null) {
            navigator.resumeAdjacentPages();
        }
    }

    @Override
    public final int getItemCount() {
        // With a group open, this counts its songs; otherwise it counts the books, or returns 0
        // before the screen state or database exists.
        if (currentGroup != null) {
            return currentGroup.songs.size();
        }
        if (screenState != null && screenState.database != null) {
            return screenState.database.books.size();
        }
        return 0;
    }
}
