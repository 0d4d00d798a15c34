/*
 * Lists the library's years as groups on a library tab. buildGroupQuery filters them through the
 * FilterPanel and collects the matches into a sorted TypedHolder. Lookups go through the database
 * with Year's column description and type code 10. Selecting one group or several deletes them
 * from the database, then refreshes the selection and resumes the neighbouring pages.
 */
package unnamed;

import android.content.Context;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * Library Years tab: each group is one of the library's years, whose songs can be browsed or deleted.
 */
public class YearsFragment extends LibraryGroupFragment {

    @Override
    public final SortableSongList getGroupByName(String name) {
        // Searches the Years table by name with type code 10; returns null when no year has that
        // name.
        return screenState.database.findGroup(Year.COLUMNS, name, 10);
    }

    @Override
    public final boolean isGroupNameTaken(String name) {
        return screenState.database.findGroup(Year.COLUMNS, name, 10) != null;
    }

    @Override
    public final TypedHolder buildGroupQuery(FilterPanel filterPanel, boolean naturalOrder) {
        // The live list from the database; the loop below may rename items in it.
        ArrayList<Year> groups = screenState.database.years;
        TypedHolder holder = new TypedHolder(4);
        holder.flag = naturalOrder;
        // The number of groups is passed before the loop.
        filterPanel.updateWatcherDelay(groups.size());
        for (Year item : groups) {
            // Empty names are listed as a single space, as on the other group tabs.
            if (item.name.length() == 0) {
                // Changes the stored year itself, not just a copy for display.
                item.name = " ";
            }
            // Passes whether searchMode is 14.
            if (filterPanel.matchesGroup(item, filterPanel.searchMode == 14, true)) {
                filterPanel.addCountedItem(item.name, item, holder);
            }
        }
        // Sorted once, after every match is added.
        holder.sortItems();
        return holder;
    }

    @Override
    public final int getSortIndex() {
        return 10;
    }

    @Override
    public final String getDefaultGroupName() {
        Context context = getActivity();
        return context != null ? context.getString(R.string.year) : "";
    }

    @Override
    public final void onGroupSelected(SortableSongList group) {
        // Selecting a group deletes it.
        Year item = (Year) group;
        if (!screenState.database.deleteYear(item)) {
            // On failure a dialog shows the type label and the year's name.
            AppUtils.showFormattedDialog(activity, R.string.delete_group_failed, item.getDisplayName(activity), item.name);
        } else if (navigator != null) {
            navigator.resumeAdjacentPages();
        }
        // The selection is refreshed whether or not the delete succeeded.
        refreshSelection(true);
    }

    @Override
    public final void onSongsSelected(ArrayList groups) {
        // Each selected group is deleted through deleteYear.
        GroupDialogs.deleteItems(activity, screenState.database, groups, (library, group) -> library.deleteYear((Year) group));
        refreshSelection(true);
        if (navigator != null) {
            navigator.resumeAdjacentPages();
        }
    }

    @Override
    public final int getItemCount() {
        // Inside a group this counts its songs; otherwise it counts all years, and 0 when there is
        // no database.
        if (currentGroup != null) {
            return currentGroup.songs.size();
        }
        if (screenState != null && screenState.database != null) {
            return screenState.database.years.size();
        }
        return 0;
    }
}
