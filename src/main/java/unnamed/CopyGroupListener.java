/*
 * Runs after the name dialog returns a name. An empty name or a missing database ends it with no
 * change and no message.
 */
package unnamed;

import com.quabevel.mobilesheetsfree.R;

/**
 * Copies a group of a library tab under the name entered in the name dialog: a new group of the
 * same type holding the same songs in the same order. typeLabel names the group's type. The tab's
 * list is rebuilt afterwards; a failed database change is reported.
 */
public final class CopyGroupListener implements NameEnteredListener {
    public final int kind;
    public final BaseSongListFragment fragment;
    public final SortableSongList group;
    public final String typeLabel;
    public final boolean flag;

    public CopyGroupListener(int kind, BaseSongListFragment fragment, SortableSongList group, String typeLabel, boolean flag) {
        this.kind = kind;
        this.fragment = fragment;
        this.group = group;
        this.typeLabel = typeLabel;
        this.flag = flag;
    }

    @Override
    public void onNameEntered(String name) {
        SongLibrary database = this.fragment.screenState.database;
        if (name.length() == 0 || database == null) {
            return;
        }
        // The copy gets the same type code as the source group. A null result means the group
        // could not be created, and nothing else is done.
        SortableSongList copy = database.createGroup(this.group.getTypeCode(), name);
        if (copy == null) {
            HostActivity2 activity = this.fragment.activity;
            AppUtils.showMessageDialog(activity, activity.getString(R.string.db_update_failed), null);
            return;
        }
        // The copy refers to the same song objects as the source group, in the same order.
        copy.songs.addAll(this.group.songs);
        // If saving the songs fails, the newly created group remains and the list is still
        // refreshed below.
        if (!database.saveGroupSongs(copy, false)) {
            HostActivity2 activity = this.fragment.activity;
            AppUtils.showMessageDialog(activity, activity.getString(R.string.db_update_failed), null);
        }
        this.fragment.refreshSelection(true);
    }
}
