/*
 * Fills the library group screen with keys. buildGroupQuery filters screenState.database.keys
 * through the filter panel into a sorted holder. Name lookups go through findGroup with the key
 * columns and type 5. Both delete paths remove keys through deleteKey, then refresh the selection
 * and resume the navigator's adjacent pages.
 */
package unnamed;

import android.content.Context;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * Library group fragment listing keys; each key is a group whose songs can be browsed or deleted.
 */
public class KeysFragment extends LibraryGroupFragment {
    @Override
    public final int getSortIndex() {
        // The same 5 is Key.getTypeCode's value and the type passed to findGroup below.
        return 5;
    }

    @Override
    public final String getDefaultGroupName() {
        Context context = this.getActivity();
        if (context != null) {
            return context.getString(R.string.key);
        }
        // Without an attached activity there is no context for the resource string, so an empty
        // name is returned.
        return "";
    }

    @Override
    public final TypedHolder buildGroupQuery(FilterPanel filterPanel, boolean isShowAll) {
        // Keys are read from the shared database list, so renaming a key below alters the stored
        // object itself.
        ArrayList<Key> keysLibrary = screenState.database.keys;
        TypedHolder groupList = new TypedHolder(4);
        groupList.flag = isShowAll;
        filterPanel.updateWatcherDelay(keysLibrary.size());
        for (Key k : keysLibrary) {
            // empty names are replaced by a single space
            if (k.name.length() == 0) {
                k.name = " ";
            }
            // Search mode 11 is passed as the second match flag; only keys that match are added
            // with their counts.
            boolean fullMatch = filterPanel.matchesGroup(k, filterPanel.searchMode == 11, true);
            if (fullMatch) {
                filterPanel.addCountedItem(k.name, k, groupList);
            }
        }
        // Sorting runs once after all keys are added rather than on each insert.
        groupList.sortItems();
        return groupList;
    }

    @Override
    public final SortableSongList getGroupByName(String groupName) {
        // Type 5 is the value Key.getTypeCode returns.
        return screenState.database.findGroup(Key.COLUMNS, groupName, 5);
    }

    @Override
    public final boolean isGroupNameTaken(String name) {
        // Only a non-null lookup counts as taken; the comparison rules are those of findGroup with
        // type 5.
        Key originalValue = (Key) screenState.database.findGroup(Key.COLUMNS, name, 5);
        return (originalValue != null);
    }

    @Override
    public final void onGroupSelected(SortableSongList g) {
        // The cast expects the group to be a Key; any other type fails with ClassCastException.
        Key k = (Key)g;

        // On failure a dialog shows both the display name and the raw name; adjacent pages resume
        // only after a successful delete.
        boolean hasDeleted = screenState.database.deleteKey(k);
        if (!hasDeleted) {
            AppUtils.showFormattedDialog(activity, R.string.delete_group_failed, k.getDisplayName(activity), k.name);
        } else {
            if (navigator != null) {
                navigator.resumeAdjacentPages();
            }
        }

        // The selection is refreshed whether or not the delete succeeded.
        refreshSelection(true);
    }

    @Override
    public final void onSongsSelected(ArrayList songs) {
        // Each item that GroupDialogs passes to the lambda is cast to Key and deleted through
        // deleteKey. Unlike onGroupSelected, adjacent pages resume here whatever the outcome,
        // after the refresh.
        GroupDialogs.deleteItems(activity, screenState.database, songs, (library, item) -> library.deleteKey((Key) item));
        refreshSelection(true);
        if (navigator != null) {
            navigator.resumeAdjacentPages();
        }
    }

    @Override
    public final int getItemCount() {
        // Shows the open group's song count, else the key count, and 0 while the data context or
        // database is absent.
        return (currentGroup != null) ? currentGroup.songs.size()
                : (screenState != null && screenState.database != null) ? screenState.database.keys.size() : 0;
    }
}
