package unnamed;

import android.content.Context;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

public class GroupListFragment5 extends LibraryGroupFragment {

    @Override
    public final SortableSongList getGroupByName(String name) {
        return app.database.findGroup(name);
    }

    @Override
    public final boolean isGroupNameTaken(String name) {
        // The taken-name check looks among composer items and passes the same 8 that getSortIndex
        // returns.
        return app.database.findItem(ComposerItem.COMPOSER_TYPE, name, 8) != null;
    }

    @Override
    public final TypedHolder buildGroupQuery(FilterPanel filterPanel, boolean isPrimary) {
        ArrayList composerItems = app.database.composerItems;
        TypedHolder holder = new TypedHolder(4);
        holder.isPrimary = isPrimary;
        // Room is reserved for every composer item before filtering, even though some items may be
        // rejected.
        filterPanel.reserve(composerItems.size());
        int size = composerItems.size();
        for (int i = 0; i < size; i++) {
            ComposerItem item = (ComposerItem) composerItems.get(i);
            // Empty names are stored as a single space
            if (item.name.length() == 0) {
                // This writes into the shared database item, so the single space remains after
                // this query.
                item.name = " ";
            }
            if (filterPanel.accepts(item, filterPanel.filterMode == 5, true)) {
                filterPanel.addEntry(item.name, item, holder);
            }
        }
        holder.finish();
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
        ComposerItem item = (ComposerItem)selected;
        // A failed delete shows a dialog with both the display name and the stored name. Adjacent
        // pages resume only after a successful delete.
        if(!app.database.deleteGroup(item)) {
            AppUtils.showFormattedDialog(activity, R.string.delete_group_failed, item.getDisplayName(activity), item.name);
        }
        else if(controller != null){
            controller.resumeAdjacentPages();
        }
        // The list refreshes whether or not the delete succeeded.
        refresh(true);
    }

    @Override
    public final void onSongsSelected(ArrayList songsToDelete) {
        GroupDialogs.deleteItems(activity, app.database, songsToDelete, new ActionCallback(this, 27));
        refresh(true);
        if(controller != null){
            controller.resumeAdjacentPages();
        }
    }

    @Override
    public final int getCount() {
        // Inside a group the count is that group's songs. Otherwise it is all composer items, or 0
        // before app or database exist.
        if(currentGroup != null){
            return currentGroup.songs.size();
        }
        else if(app != null && app.database != null){
            return app.database.composerItems.size();
        }
        return 0;
    }
}
