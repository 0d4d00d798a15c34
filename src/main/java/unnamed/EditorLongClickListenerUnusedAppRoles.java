// App role moved out of EditorLongClickListener: mode 0 (open the song editor dialog), which no code
// creates (SongEditorFilesFragment makes only mode 1); it needs SongEditorDialog, which the tree
// lacks. Out of the build.
package unnamed;

import android.view.View;

import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

/**
 * Holds the owning files fragment; the activity is reached through its host's activity reference.
 */
final class EditorLongClickListenerUnusedAppRoles {
    public final SongEditorFilesFragment owner;
    /**
     * mode is fixed at 0, so the switch always takes the editor case.
     */
    private final int mode = 0;

    EditorLongClickListenerUnusedAppRoles(SongEditorFilesFragment owner) {
        this.owner = owner;
    }

    // from onLongClick, switch (mode):
    public final boolean onLongClick(View v) {
        // Starts true, so a case that finishes normally reports the press as consumed.
        boolean handled = true;
        switch(mode) {
            case 0:
                // Open up the editor
                SongEditorActivity activity = (SongEditorActivity)owner.host.activityRef.get();
                // If the activity reference has been cleared, the click is reported as not
                // handled, so the view's default long-click handling still applies.
                if(activity != null)
                {
                    // The activity is passed for both constructor arguments.
                    new SongEditorDialog(activity, activity).show();
                } else
                    handled = false;
                break;

        }
        // The result tells the view whether the long press was consumed.
        return handled;
    }
}
