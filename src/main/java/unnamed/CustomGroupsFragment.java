/*
 * Library tab for custom groups that fills the LibraryGroupFragment hooks from the database's
 * customGroups list. Name lookups and name-clash checks go through findGroup with code 7.
 * buildGroupQuery filters the list through the FilterPanel into a TypedHolder, which it then
 * sorts. Selecting one group or several deletes them, then refreshes the selection and resumes the
 * adjacent pages. getItemCount switches between the open group's songs and the number of groups.
 */
package unnamed;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

public class CustomGroupsFragment extends LibraryGroupFragment {
    @Override
    public final SortableSongList getGroupByName(String tag) {
        // tag is looked up as a group name; the result is null when no custom group has it, which
        // isGroupNameTaken relies on.
        return screenState.database.findGroup(CustomGroupItem.COLUMNS, tag, 7);
    }

    @Override
    public final int getSortIndex() {
        return 7;
    }

    @Override
    public final boolean isGroupNameTaken(String newName) {
        // Uses the same 7 as getSortIndex.
        return screenState.database.findGroup(CustomGroupItem.COLUMNS, newName, 7) != null;
    }

    @Override
    public final String getDefaultGroupName() {
        return AppFlags.customGroupName;
    }

    @Override
    public final TypedHolder buildGroupQuery(FilterPanel filterPanel, boolean searchAll) {
        ArrayList list = this.screenState.database.customGroups;
        TypedHolder holder = new TypedHolder(4);
        // The search-all choice travels with the holder for whoever reads the result.
        holder.flag = searchAll;
        // Capacity is preset to the full group count before filtering.
        filterPanel.updateWatcherDelay(list.size());
        int size = list.size();
        int i = 0;
        while (i < size) {
            Object o = list.get(i);
            i++;
            CustomGroupItem group = (CustomGroupItem) o;
            // groups without a name are listed under a single blank
            if (group.name.length() == 0) {
                // This renames the stored group object itself, not a copy, so the blank name
                // persists.
                group.name = " ";
            }
            // matchesGroup is told whether the panel is in search mode 9; a match is added under
            // its current name, which may be the single blank set above.
            if (filterPanel.matchesGroup(group, filterPanel.searchMode == 9, true)) {
                filterPanel.addCountedItem(group.name, group, holder);
            }
        }
        // Sorting runs once after all matches are in, not after each insert.
        holder.sortItems();
        return holder;
    }

    @Override
    public final void onGroupSelected(final SortableSongList group) {
        // Selecting a group here deletes it. On failure a message shows the type label and name.
        // Adjacent pages resume only on success, and the selection is refreshed either way.
        CustomGroupItem item = (CustomGroupItem) group;
        // The message takes two values, the lower-cased type label and the group's name, e.g.
        // "custom group" and "Choir".
        if (!screenState.database.deleteCustomGroup(item)) {
            Object[] args = new Object[2];
            args[0] = item.getDisplayName(activity);
            args[1] = item.name;
            AppUtils.showFormattedDialog(activity, R.string.delete_group_failed, args);
        } else if (navigator != null) {
            navigator.resumeAdjacentPages();
        }
        refreshSelection(true);
    }

    @Override
    public final void onSongsSelected(final ArrayList songs) {
        // Each chosen item is deleted through the lambda, which casts it to CustomGroupItem and
        // calls deleteCustomGroup on the library it is given.
        GroupDialogs.deleteItems(activity, screenState.database, songs, (library, item) -> library.deleteCustomGroup((CustomGroupItem) item));
        // These run as soon as deleteItems returns, not from its listener.
        refreshSelection(true);
        if (navigator != null) {
            navigator.resumeAdjacentPages();
        }
    }

    @Override
    public final int getItemCount() {
        // With a group open, this counts its songs. Otherwise it counts all groups, or returns 0
        // while app or db is not yet available.
        SortableSongList group = this.currentGroup;
        // The open group's count wins even when the database is present.
        if (group != null) {
            return group.songs.size();
        } else {
            SheetsApplication app = this.screenState;
            if (app != null) {
                SongLibrary db = app.database;
                if (db != null) {
                    return db.customGroups.size();
                }
            }

            return 0;
        }
    }
}
