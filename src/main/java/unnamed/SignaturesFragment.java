/*
 * Adapts the shared library group list to signature items. Lookups and duplicate checks pass group
 * type 9, the same value getSortIndex returns. buildGroupQuery walks the database's signature list
 * through the filter panel into a holder that is sorted at the end. Both selection callbacks
 * delete signatures through the database, then refresh the selection and, when a navigator exists,
 * its adjacent pages.
 */
package unnamed;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * Library group list whose groups are the database's signature items; the sort index and the name
 * lookups all use signature data.
 */
public class SignaturesFragment extends LibraryGroupFragment {
    @Override
    public final SortableSongList getGroupByName(String groupName) {
        // Returns null when no signature group has that name; isGroupNameTaken relies on that
        // null.
        return screenState.database.findGroup(SignatureItem.COLUMNS, groupName, 9);
    }

    @Override
    public final boolean isGroupNameTaken(String name) {
        // Duplicate check for names: the lookup uses signature columns and group type 9, the same
        // value returned by getSortIndex.
        return screenState.database.findGroup(SignatureItem.COLUMNS, name, 9) != null;
    }

    @Override
    public final TypedHolder buildGroupQuery(FilterPanel f, boolean addAll) {
        ArrayList<SignatureItem> list = screenState.database.signatures;
        TypedHolder holder = new TypedHolder(4);
        holder.flag = addAll;
        // Capacity is reserved once for the whole list, even though the filter may later reject
        // some items.
        f.updateWatcherDelay(list.size());
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // A blank name is overwritten on the database's own item, not on a copy, so the single
            // space shows wherever that item is used.
            SignatureItem item = list.get(i);
            // empty names are replaced so the entry stays visible
            if (item.name.length() == 0)
                item.name = " ";
            // The second argument is true only when the filter panel is in mode 12.
            if (f.matchesGroup(item, f.searchMode == 12, true))
                f.addCountedItem(item.name, item, holder);
        }
        // Must run after every item has been added, so the holder only sees complete contents.
        holder.sortItems();
        return holder;
    }

    @Override
    public final int getSortIndex() {
        return 9;
    }

    @Override
    public final String getDefaultGroupName() {
        return activity.getString(R.string.sig);
    }

    @Override
    public final void onGroupSelected(SortableSongList group) {
        // The group handed in must be a SignatureItem; any other type throws at this cast.
        SignatureItem item = (SignatureItem)group;
        // The group list is refreshed only when the delete succeeds; a failure shows a dialog
        // naming the item's type label and name instead.
        if ( screenState.database.deleteSignature(item) ) {
            // navigator may be null, and then only the selection refresh below runs.
            if (navigator != null)
                navigator.resumeAdjacentPages();
        } else {
            String label = item.getDisplayName(activity);
            AppUtils.showFormattedDialog(activity, R.string.delete_group_failed, label, item.name);
        }

        // Runs on both success and failure, so the selection is cleared either way.
        refreshSelection(true);
    }

    @Override
    public final void onSongsSelected(ArrayList selection) {
        // Each selected signature is deleted in turn; the selection and groups are refreshed right
        // away.
        GroupDialogs.deleteItems(activity, screenState.database ,selection, (library, group) -> library.deleteSignature((SignatureItem) group));
        refreshSelection(true);
        if (navigator != null)
            navigator.resumeAdjacentPages();
    }

    @Override
    public final int getItemCount() {
        // With a group open, counts its songs; otherwise counts all signatures, or 0 before the
        // app or database exists.
        if ( currentGroup!=null  )
            return currentGroup.songs.size();
        else if ( screenState!=null && screenState.database!=null )
            return screenState.database.signatures.size();
        else
            return 0;
    }
}
