// App roles moved out of LongClickHandler (onLongClick types 3, 6, 8, 10, 11 and the default) that no code in the tree creates; they need classes the tree lacks (drag card holder, editor file section, toolbar items, sync activities). Out of the build.
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.woxthebox.draglistview.DragItemAdapter;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.sync.SyncActivity;
import com.quabevel.mobilesheetspro.synclibrary.SyncToBackupActivity;
import com.quabevel.mobilesheetspro.synclibrary.SyncToDeviceActivity;
import com.quabevel.mobilesheetspro.synclibrary.SyncToFolderActivity;
import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;
import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;
import com.quabevel.views.NotchedSeekBar;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Long-click listener whose type picks one of several actions on target; each branch shown here
 * returns true, so the press is consumed even when nothing else happens.
 */
final class LongClickHandlerUnusedAppRoles implements View.OnLongClickListener {
    /**
     * Selects the switch branch and fixes what target must be, since each branch casts target to
     * the class it expects and a mismatch throws ClassCastException.
     */
    public final int type;
    public final Object target;

    // from onLongClick(View view), switch (type):
            case 3:
                DragCardViewHolder holder = (DragCardViewHolder) target;
                /**
                 * The holder's own card view is handed back to it as the clicked item.
                 */
                holder.onItemLongClicked(holder.cardView);
                return true;

            case 6:
                EditorFileSection fileSection = (EditorFileSection) target;
                // The activity is held weakly. Once it is gone no popup shows, but the press is
                // still consumed.
                SongEditorActivity songEditorActivity = (SongEditorActivity) fileSection.owner.activityRef.get();
                if (songEditorActivity != null) {
                    // The popup is anchored on the link button over the section's root view, with
                    // its text taken from the activity's string resources.
                    LinkPopup.show(fileSection.linkButton, fileSection.contentView.getRootView(), songEditorActivity.getString(R.string.link_pdf_registration));
                }
                return true;

            case 8:
                PopupListMenu actionMenu2 = (PopupListMenu) target;
                /**
                 * With no active item the press is consumed and nothing else happens.
                 */
                ToolbarItem toolbarItem = actionMenu2.activeItem;
                if (toolbarItem != null) {
                    ToolbarButton toolbarButton = toolbarItem.button;
                    ToolbarViews toolbarViews = toolbarButton.toolbarViews;
                    // The listener hears of the long press before the button shows as pressed and
                    // before the views decide whether to keep the menu open.
                    toolbarViews.listener.onButtonLongPressed(toolbarButton);
                    toolbarButton.setPressedState(true);
                    // handleLongPress returning false closes the menu; true leaves it showing.
                    if (!toolbarViews.handleLongPress(toolbarButton)) {
                        actionMenu2.dismiss();
                    }
                }
                return true;

            case 10:
                SyncActivity syncActivity = (SyncActivity) target;
                int syncCount = SyncActivity.instanceCount;
                ClipboardManager clipboardManager2 = (ClipboardManager) syncActivity.getSystemService("clipboard");
                // With no clipboard service nothing is copied and no snackbar shows, but the press
                // is still consumed.
                if (clipboardManager2 != null) {
                    // The copied text is the status view's current text, taken in one piece.
                    clipboardManager2.setPrimaryClip(ClipData.newPlainText("Sync Status Log", syncActivity.statusText.getText().toString()));
                    // The snackbar's context is the controller's activity, cast back to
                    // SyncActivity, while its anchor is the status text's root view.
                    SyncActivity syncActivity2 = (SyncActivity) syncActivity.controller.activity;
                    SnackbarFactory.makeSnackbar(syncActivity2, syncActivity.statusText.getRootView(), "Copied status log to clipboard", 0).show(0, 0);
                }
                return true;

            case 11:
                SyncToBackupActivity syncToBackupActivity = (SyncToBackupActivity) target;
                int backupCount = SyncToBackupActivity.instanceCount;
                clipboardManager = (ClipboardManager) syncToBackupActivity.getSystemService("clipboard");
                if (clipboardManager != null) {
                    StringBuilder sb = new StringBuilder();
                    // Each log line is copied with a trailing '\n'.
                    Iterator it = syncToBackupActivity.statusLog.iterator();
                    while (it.hasNext()) {
                        sb.append((String) it.next()).append('\n');
                    }
                    // All three sync branches use the same clip label and the same snackbar text.
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Sync Status Log", sb.toString()));
                    SnackbarFactory.makeSnackbar(syncToBackupActivity, syncToBackupActivity.logView.getRootView(), "Copied status log to clipboard", 0).show(0, 0);
                }
                return true;

            default:
                // Every type not listed above, including 13 and any higher value, lands here.
                SyncToFolderActivity syncToFolderActivity = (SyncToFolderActivity) target;
                int folderCount = SyncToFolderActivity.instanceCount;
                /**
                 * Same steps as type 11, reading the folder activity's statusLog and logView
                 * instead.
                 */
                clipboardManager = (ClipboardManager) syncToFolderActivity.getSystemService("clipboard");
                if (clipboardManager != null) {
                    StringBuilder sb3 = new StringBuilder();
                    Iterator it3 = syncToFolderActivity.statusLog.iterator();
                    while (it3.hasNext()) {
                        sb3.append((String) it3.next()).append('\n');
                    }
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Sync Status Log", sb3.toString()));
                    SnackbarFactory.makeSnackbar(syncToFolderActivity, syncToFolderActivity.logView.getRootView(), "Copied status log to clipboard", 0).show(0, 0);
                }
                return true;

    // from constructor:

    /**
     * Always type 8, and both int arguments are ignored.
     */
    public LongClickHandler(PopupListMenu menu, int unused, int unused2) {
        // The menu becomes target so the type 8 branch can read its active item, and dismiss the
        // menu when the long press is not taken up.
        type = 8;
        target = menu;
    }

}
