/*
 * Fills in the library group screen for collections, reaching them through screenState.database.
 * buildGroupQuery visits every collection, gives empty titles a space, keeps those the filter
 * panel matches and returns them sorted. Deleting one group refreshes the selection either way but
 * resumes the adjacent pages only on success; deleting a selection always does both, the second
 * only when a navigator exists. getItemCount counts the open group's songs, or the collections
 * when none is open.
 */
package unnamed;

import android.content.Context;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * Library view of collections; every group here is a CollectionItem from app.database.
 */
public class CollectionsFragment extends LibraryGroupFragment {
    @Override
    public final boolean isLibrary() {
        return true;
    }

    @Override
    public final SortableSongList getGroupByName(String itemName) {
        // A name with no collection gives null, which is returned as is.
        CollectionItem c = (CollectionItem) screenState.database.findGroup(CollectionItem.COLUMNS, itemName, 1);
        // The lookup result is returned whether or not the loader refresh runs; app is read before
        // this null check, so it only guards the loader access.
        if (c != null && screenState != null && screenState.loader != null) {
            screenState.loader.refreshCollectionFilter(false);
        }
        return c;
    }

    @Override
    public final boolean isGroupNameTaken(String name) {
        // Only reports whether the name is already used, so a duplicate collection can be refused
        // before it is created.
        return screenState.database.findGroup(CollectionItem.COLUMNS, name, 1) != null;
    }

    @Override
    public final TypedHolder buildGroupQuery(FilterPanel filterPanel, boolean readUuids) {
        FilterPanel fp = filterPanel;
        ArrayList colls = screenState.database.collections;
        TypedHolder cat = new TypedHolder(4);
        cat.flag = readUuids;
        // The watcher delay is sized from the full collection count, not from the number that end
        // up matching.
        fp.updateWatcherDelay(colls.size());
        for(int j = 0; j < colls.size(); ++j) {
            // The list is the database's own, so the title change below is visible to every other
            // user of these items.
            CollectionItem item = (CollectionItem)colls.get(j);
            // An empty title is replaced with a single space before matching and counting, and
            // this change is stored on the shared item itself.
            if (item.title.length() == 0) {
                item.title = " ";
            }

            // Passes true as the mode flag only when searchMode is 1.
            if (fp.matchesGroup(item, fp.searchMode == 1, true)) {
                fp.addCountedItem(item.title, item, cat);
            }
        }

        // Items are added in database order, so the result has to be sorted before it is returned.
        cat.sortItems();
        return cat;
    }

    @Override
    public final int getSortIndex() {
        return 1;
    }

    @Override
    public final String getDefaultGroupName() {
        Context activity = this.getActivity();
        // getActivity returns null while the fragment is detached, which yields an empty name.
        return activity != null ? activity.getString(R.string.collection) : "";
    }

    @Override
    public final void onGroupSelected(SortableSongList selectedGroup) {
        // The cast assumes the selected group is a CollectionItem; any other group type throws
        // here.
        CollectionItem collection = (CollectionItem)selectedGroup;
        // On failure the dialog shows both the display name and the raw title; the selection is
        // refreshed on either outcome.
        if (!screenState.database.deleteCollection(collection)) {
            AppUtils.showFormattedDialog(activity, R.string.delete_group_failed, collection.getDisplayName(activity), collection.title);
        } else {
            if (navigator != null) {
                navigator.resumeAdjacentPages();
            }
        }

        // Runs after both the failure dialog and the success path.
        this.refreshSelection(true);
    }

    @Override
    public final void onSongsSelected(ArrayList selectedItems) {
        // Each selected collection is deleted in turn; the list refreshes right away.
        GroupDialogs.deleteItems(activity, screenState.database, selectedItems, (library, item) -> library.deleteCollection((CollectionItem) item));
        this.refreshSelection(true);
        if (navigator != null) {
            navigator.resumeAdjacentPages();
        }
    }

    @Override
    public final int getItemCount() {
        // With a group open, the count is that group's songs instead of the collections.
        if (this.currentGroup != null) {
            return currentGroup.songs.size();
        } else {
            // With no group open, the count is the number of collections, or 0 while the app or
            // database is not ready.
            return this.screenState != null && this.screenState.database != null ? this.screenState.database.collections.size() : 0;
        }
    }
}
