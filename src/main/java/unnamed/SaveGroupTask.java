/*
 * The background step reports one boolean. onPostExecute, on the main thread, updates the editor's
 * state and the library's group only when that boolean is true.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.quabevel.mobilesheetsfree.R;

/**
 * The group editor's Save: writes the open group's songs to the database off the main thread. A
 * saved group is no longer dirty, the library's group takes its songs and sort and the editor's caller is
 * told to reload; a failed save says so.
 */
public final class SaveGroupTask extends AsyncTask<Void, Void, Boolean> {
    public final GroupEditorListener editor;

    public SaveGroupTask(GroupEditorListener editor) {
        this.editor = editor;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        SortableSongList group = this.editor.group;
        if (group == null) {
            return false;
        }
        // The songs and the group's sort are both written.
        return this.editor.dragHandler.database.saveGroupSongs(group, false) && this.editor.dragHandler.database.saveSortOptions(group, group.getSource());
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        Activity activity = (Activity) this.editor.activityRef.get();
        // The activity may be gone by the time the save ends; then nothing is updated, not even
        // the dirty flag.
        if (activity == null) {
            return;
        }
        if (saved) {
            this.editor.dirty = false;
            // The library's own group now holds the saved songs too.
            this.editor.pendingGroup.copyFrom(this.editor.group);
            // The sort mode and direction are set separately from copyFrom, so the library's group
            // sorts the same way as the saved one.
            this.editor.pendingGroup.sortMode = this.editor.group.sortMode;
            this.editor.pendingGroup.ascending = this.editor.group.ascending;
            // RESULT_OK is the signal for the caller to reload.
            activity.setResult(Activity.RESULT_OK);
        } else {
            AppUtils.showSnackbarMessage(activity, this.editor.listView.getRootView(), activity.getString(R.string.db_update_failed), 1);
        }
    }
}
