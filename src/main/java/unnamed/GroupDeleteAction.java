/*
 * Receives the name typed in the name dialog and applies it as a rename. The callback runs only
 * after a successful rename.
 */
package unnamed;

import android.app.Activity;

import com.quabevel.mobilesheetsfree.R;

/**
 * Renames a group to the name entered in GroupDialogs' name dialog, then runs the caller's
 * callback (which refreshes the lists). An empty or unchanged name changes nothing; a failed
 * database update is reported and the callback is not run.
 */
public final class GroupDeleteAction implements NameEnteredListener {
    public final SongLibrary library;
    public final SortableSongList group;
    public final Activity activity;
    public final Runnable callback;

    public GroupDeleteAction(SongLibrary library, SortableSongList group, Activity activity, Runnable callback) {
        this.library = library;
        this.group = group;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onNameEntered(String name) {
        // Unchanged is judged against the group's toString.
        if (name.length() == 0 || name.equals(this.group.toString())) {
            return;
        }
        // A missing library is reported the same way as a failed rename.
        if (this.library == null || !this.library.renameGroup(this.group, name)) {
            AppUtils.showMessageDialog(this.activity, this.activity.getString(R.string.db_update_failed), null);
            return;
        }
        if (this.callback != null) {
            // The callback is optional; it runs only after a successful rename.
            this.callback.run();
        }
    }
}
