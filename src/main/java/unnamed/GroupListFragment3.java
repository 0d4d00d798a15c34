package unnamed;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * Library fragment that lists and deletes sources from the database, using sort index 6.
 */
public class GroupListFragment3 extends LibraryGroupFragment {
    @Override
    public final SortableSongList getGroupByName(String name) {
        return this.application.database.getSourceByName(name);
    }

    @Override
    public final boolean isGroupNameTaken(String name) {
        return this.application.database.findGroup(SourceTypeTag.GROUP_TYPE, name, 6) != null;
    }

    @Override
    public final ItemTree buildGroupQuery(FilterPanel filter, boolean refilter) {
        ArrayList<SourceTypeTag> allGroups = this.application.database.sources;
        // Throws NullPointerException at once when filter is null.
        filter.getClass();
        ItemTree treeHolder = new ItemTree(4);
        treeHolder.enabled = refilter;
        filter.updateWatcherDelay(allGroups.size());

        for (SourceTypeTag group : allGroups) {
            // Groups without a name are listed under a single blank entry
            if (group.name.length() == 0) {
                // This assigns to the stored group object itself, so the single space stays in its
                // name afterwards.
                group.name = " ";
            }
            if (filter.matchesItem(group, filter.filterMode == 11, true)) {
                filter.addCountedItem(group.name, group, treeHolder);
            }
        }

        // Sorting happens once, after every matching group has been added.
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

    /**
     * Deletes the chosen source. On failure it shows a dialog naming it; on success it resumes
     * adjacent pages. The selection is refreshed either way.
     */
    @Override
    public final void onGroupSelected(SortableSongList group) {
        SourceTypeTag bm = (SourceTypeTag) group;
        if (!this.application.database.deleteSource(bm)) {
            AppUtils.showFormattedDialog(this.activity, R.string.delete_group_failed, new Object[]{bm.getDisplayName(this.activity), bm.name});
        } else {
            PageController controller = this.pageController;
            if (controller != null) {
                controller.resumeAdjacentPages();
            }
        }
        refreshSelection(true);
    }

    /**
     * Hands the deletion to a dialog helper, then refreshes the selection and resumes adjacent
     * pages.
     */
    @Override
    public final void onSongsSelected(ArrayList selectedSongs) {
        GroupDialogs.deleteItems(this.activity, this.application.database, selectedSongs, new DispatchingListener(this, 22));
        refreshSelection(true);
        PageController controller = this.pageController;
        if (controller != null) {
            controller.resumeAdjacentPages();
        }
    }

    @Override
    public final int getCount() {
        // Counts songs in the open group, otherwise all sources. Returns 0 while application or
        // database is still null.
        SortableSongList sortableSongList = currentGroup;
        if (sortableSongList != null) {
            return sortableSongList.songs.size();
        }
        SheetsApplication sheetsApplication = this.application;
        if (sheetsApplication != null && sheetsApplication.database != null) {
            return sheetsApplication.database.sources.size();
        }
        return 0;
    }
}
