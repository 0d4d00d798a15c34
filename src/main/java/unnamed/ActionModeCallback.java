/*
 * Runs the contextual action bar of two editor screens. Mode 0 serves an AbcEditorActivity and
 * every other mode a TextEditorActivity, so the host passed in must match the mode or
 * onDestroyActionMode fails its cast. Both modes inflate the same contextual menu, end the action
 * mode on any item click and never change the menu once it is shown. On teardown each mode hides
 * the host's popup if it is showing and clears the host's actionMode field. The class also holds a
 * static counter of pending page-size loads, which release() lowers.
 */
package unnamed;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.AbcEditorActivity;
import com.quabevel.mobilesheetspro.ui.activities.TextEditorActivity;

public final class ActionModeCallback implements ActionMode.Callback {
    /**
     * Selects the host: 0 casts activity to AbcEditorActivity, any other value casts it to
     * TextEditorActivity.
     */
    public final int mode;
    public final HostActivity activity;

    public ActionModeCallback(HostActivity abcEditorActivity, int i) {
        this.mode = i;
        this.activity = abcEditorActivity;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Both branches end the mode and return false, so the click is reported as not handled
        // whatever item was chosen.
        switch (this.mode) {
            case 0:
                actionMode.finish();
                return false;
            default:
                actionMode.finish();
                return false;
        }
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        switch (this.mode) {
            case 0:
                actionMode.getMenuInflater().inflate(R.menu.ab_text_editor_contextual, menu);
                return true;
            default:
                actionMode.getMenuInflater().inflate(R.menu.ab_text_editor_contextual, menu);
                return true;
        }
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        // The popup flag is checked before hiding, so a popup that is already hidden is left
        // alone; actionMode is nulled in every case.
        switch (this.mode) {
            case 0:
                AbcEditorActivity closePopup1 = (AbcEditorActivity) this.activity;
                if (closePopup1.popupVisible) {
                    closePopup1.popupVisible = false;
                    // 8 is View.GONE, so the popup also gives up its layout space.
                    closePopup1.binding.popupView.setVisibility(8);
                }
                closePopup1.actionMode = null;
                return;
            default:
                TextEditorActivity closePopup = (TextEditorActivity) this.activity;
                if (closePopup.popupVisible) {
                    closePopup.popupVisible = false;
                    closePopup.binding.popupView.setVisibility(8);
                }
                closePopup.actionMode = null;
                return;
        }
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu was not changed, for either mode.
        switch (this.mode) {
            case 0:
                return false;
            default:
                return false;
        }
    }

    // Page-size loads still running; each finished load (good or bad) releases one.
    public static int pendingLoads;

    /**
     * Synchronized on the class; the counter is lowered only while it is positive, so extra calls
     * leave it at zero.
     */
    public static synchronized void release() {
        if (pendingLoads > 0) {
            pendingLoads--;
        }
    }
}
