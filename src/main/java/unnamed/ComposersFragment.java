/*
 * Library tab for composers. It looks groups up by name and builds the filtered, sorted list of
 * composer items shown in the tab. It also deletes a composer or selected songs, then refreshes
 * the list and resumes the neighbouring pages. All data comes from screenState.database.
 */
package unnamed;

import android.content.Context;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

public class ComposersFragment extends LibraryGroupFragment {

    @Override
    public final SortableSongList getGroupByName(String name) {
        // Type code 8 matches ComposerItem.getTypeCode, so only composer groups are found.
        return screenState.database.findGroup(ComposerItem.COLUMNS, name, 8);
    }

    @Override
    public final boolean isGroupNameTaken(String name) {
        // The taken-name check looks among composer items and passes the same 8 that getSortIndex
        // returns.
        return screenState.database.findGroup(ComposerItem.COLUMNS, name, 8) != null;
    }

    @Override
    public final TypedHolder buildGroupQuery(FilterPanel filterPanel, boolean isPrimary) {
        ArrayList composerItems = screenState.database.composers;
        TypedHolder holder = new TypedHolder(4);
        holder.flag = isPrimary;
        // Room is reserved for every composer item before filtering, even though some items may be
        // rejected.
        filterPanel.updateWatcherDelay(composerItems.size());
        int size = composerItems.size();
        for (int i = 0; i < size; i++) {
            ComposerItem item = (ComposerItem) composerItems.get(i);
            // Empty names are stored as a single space
            if (item.name.length() == 0) {
                // This writes into the shared database item, so the single space remains after
                // this query.
                item.name = " ";
            }
            if (filterPanel.matchesGroup(item, filterPanel.searchMode == 5, true)) {
                // Matching items are added under their name, which the step above guarantees is
                // never empty.
                filterPanel.addCountedItem(item.name, item, holder);
            }
        }
        // Sorting happens once, after every matching item has been added.
        holder.sortItems();
        return holder;
    }

    @Override
    public final int getSortIndex() {
        return 8;
    }

    @Override
    public final String getDefaultGroupName() {
        Context ctx = getActivity();
        // getActivity() is null while the fragment is detached. An empty default name is returned
        // then.
        if(ctx != null)
            return ctx.getString(R.string.composer);
        return "";
    }

    @Override
    public final void onGroupSelected(SortableSongList selected) {
        // The cast assumes the selected group is a ComposerItem.
        ComposerItem item = (ComposerItem)selected;
        // A failed delete shows a dialog with both the display name and the stored name. Adjacent
        // pages resume only after a successful delete.
        if(!screenState.database.deleteComposer(item)) {
            AppUtils.showFormattedDialog(activity, R.string.delete_group_failed, item.getDisplayName(activity), item.name);
        }
        else if(navigator != null){
            navigator.resumeAdjacentPages();
        }
        // The list refreshes whether or not the delete succeeded.
        refreshSelection(true);
    }

    @Override
    public final void onSongsSelected(ArrayList songsToDelete) {
        // deleteItems is given a lambda that casts each group to ComposerItem and deletes it
        // through deleteComposer.
        GroupDialogs.deleteItems(activity, screenState.database, songsToDelete, (library, group) -> library.deleteComposer((ComposerItem) group));
        // Unlike onGroupSelected, the list is refreshed before the adjacent pages resume, and the
        // pages resume whatever the outcome of the deletes.
        refreshSelection(true);
        if(navigator != null){
            navigator.resumeAdjacentPages();
        }
    }

    @Override
    public final int getItemCount() {
        // Inside a group the count is that group's songs. Otherwise it is all composer items, or 0
        // before app or database exist.
        if(currentGroup != null){
            return currentGroup.songs.size();
        }
        else if(screenState != null && screenState.database != null){
            return screenState.database.composers.size();
        }
        return 0;
    }
}
