/*
 * Library screen that lists source-type groups from the shared database, always using group sort
 * index 6. Name lookups and the filtered group list both read the database's source types. Both
 * deletion handlers remove source types through deleteSourceType and then refresh the selection.
 */
package unnamed;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

public class SourceTypesFragment extends LibraryGroupFragment {
    @Override
    public final SortableSongList getGroupByName(String name) {
        return this.screenState.database.findGroup(SourceType.COLUMNS, name, 6);
    }

    @Override
    public final boolean isGroupNameTaken(String name) {
        // A name counts as taken exactly when the lookup used by getGroupByName finds a group.
        return this.screenState.database.findGroup(SourceType.COLUMNS, name, 6) != null;
    }

    @Override
    public final TypedHolder buildGroupQuery(FilterPanel filter, boolean refilter) {
        ArrayList<SourceType> allGroups = this.screenState.database.sourceTypes;
        // Throws NullPointerException at once when filter is null.
        filter.getClass();
        TypedHolder treeHolder = new TypedHolder(4);
        treeHolder.flag = refilter;
        // The watcher delay gets the total group count, taken before filtering.
        filter.updateWatcherDelay(allGroups.size());

        for (SourceType group : allGroups) {
            // Groups without a name are listed under a single blank entry
            if (group.name.length() == 0) {
                // This rewrites the stored group's own name, so the single space stays on that
                // shared object after this list is built.
                group.name = " ";
            }
            if (filter.matchesGroup(group, false, true)) {
                filter.addCountedItem(group.name, group, treeHolder);
            }
        }

        // Items are sorted once, after every match has been added.
        treeHolder.sortItems();
        return treeHolder;
    }

    @Override
    public final int getSortIndex() {
        return 6;
    }

    @Override
    public final String getDefaultGroupName() {
        return this.activity.getString(R.string.source);
    }

    @Override
    public final void onGroupSelected(SortableSongList group) {
        SourceType bm = (SourceType) group;
        // On failure the dialog shows both the display name and the raw name. Adjacent pages are
        // resumed only after a successful delete, and the selection is refreshed in either case.
        if (!this.screenState.database.deleteSourceType(bm)) {
            AppUtils.showFormattedDialog(this.activity, R.string.delete_group_failed, new Object[]{bm.getDisplayName(this.activity), bm.name});
        } else {
            SongActivityController controller = this.navigator;
            if (controller != null) {
                controller.resumeAdjacentPages();
            }
        }
        refreshSelection(true);
    }

    @Override
    public final void onSongsSelected(ArrayList selectedSongs) {
        // Each selected item is deleted through deleteSourceType. Pages are resumed afterwards
        // whatever each delete returned.
        GroupDialogs.deleteItems(this.activity, this.screenState.database, selectedSongs, (library, item) -> library.deleteSourceType((SourceType) item));
        refreshSelection(true);
        SongActivityController controller = this.navigator;
        if (controller != null) {
            controller.resumeAdjacentPages();
        }
    }

    @Override
    public final int getItemCount() {
        // With a group open this counts its songs. Otherwise it counts all source types, or
        // returns 0 while the state or the database is missing.
        SortableSongList sortableSongList = currentGroup;
        if (sortableSongList != null) {
            return sortableSongList.songs.size();
        }
        SheetsApplication sheetsApplication = this.screenState;
        if (sheetsApplication != null && sheetsApplication.database != null) {
            return sheetsApplication.database.sourceTypes.size();
        }
        return 0;
    }
}
