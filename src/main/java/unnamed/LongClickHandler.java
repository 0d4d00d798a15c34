/*
 * Serves as one long-click listener for several screens: the int passed at construction selects a
 * switch branch, and the held object is cast to that branch's owner type. Branches call
 * confirmRevertAll, forward to a drag-list view holder, expand or collapse grouped annotation
 * rows, clear an audio A-B loop, put a page-order title into edit mode, show a link popup in a
 * dialog, or copy a sync status log to the clipboard. The return value tells Android whether the
 * click was consumed; types without a branch, and branch 4 when it cannot resolve its row, return
 * false.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragItemAdapter;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.synclibrary.SyncToDeviceActivity;
import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;
import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;
import com.quabevel.views.NotchedSeekBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class LongClickHandler implements View.OnLongClickListener {

    /**
     * Picks the switch branch; target must be of the type that branch casts to, or the cast throws
     * ClassCastException.
     */
    public final int type;
    public final Object target;

    public LongClickHandler(Object owner, int kind) {
        type = kind;
        target = owner;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        ClipboardManager clipboardManager;
        switch (type) {
            case 0:
                // Case 0 passes through confirmRevertAll's result, while case 1 calls it through
                // the command bar's editor and always consumes the click.
                return ((AnnotationEditor) target).confirmRevertAll();
            case 1:
                ((CommandBarView) target).editor.confirmRevertAll();
                return true;
            case 2:
                return ((DragItemAdapter.ViewHolder) target).onItemLongClicked(view);
            case 4:
                // Toggles expansion of the long-pressed row. The view's tag must be a
                // WeakReference to its ViewHolder; a missing tag, a cleared reference or a tag of
                // another type leaves the click unconsumed.
                GroupAdapterModel groupAdapterModel = (GroupAdapterModel) target;
                ArrayList arrayList = groupAdapterModel.items;
                Object tag = view.getTag();
                if (tag != null) {
                    try {
                        RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) ((WeakReference) tag).get();
                        if (viewHolder != null) {
                            int adapterPosition = viewHolder.getAdapterPosition();
                            // NO_POSITION means the holder has no current adapter position, so no
                            // row can be looked up.
                            if (adapterPosition == RecyclerView.NO_POSITION) {
                                return false;
                            }
                            AnnotationRow row = (AnnotationRow) arrayList.get(adapterPosition);
                            // pendingChange is set before any expand or collapse and is never
                            // cleared here, so while it stays set every later long click on these
                            // rows is ignored.
                            if (groupAdapterModel.pendingChange) {
                                return false;
                            }
                            groupAdapterModel.pendingChange = true;
                            // Collapsing returns false even though the row's state changed.
                            if (row.expanded) {
                                row.expanded = false;
                                groupAdapterModel.collapseItem(adapterPosition);
                                return false;
                            }
                            row.expanded = true;
                            groupAdapterModel.expandItem(adapterPosition);
                            // After expanding, the loop walks the rows below: it stops at a type 1
                            // row or the list end, expands type 2 rows unless the pressed row is
                            // itself type 2, expands a type 3 row and jumps over its childSection
                            // items, and steps over any other type.
                            int i = adapterPosition + 1;
                            int rowType = row.type;
                            if (i < arrayList.size()) {
                                AnnotationRow annotationRow = (AnnotationRow) arrayList.get(i);
                                while (true) {
                                    int nextType = annotationRow.type;
                                    if (nextType == 1) {
                                        break;
                                    }
                                    if (nextType == 2) {
                                        if (rowType == 2) {
                                            break;
                                        }
                                        annotationRow.expanded = true;
                                        groupAdapterModel.expandItem(i);
                                        i++;
                                    } else if (nextType == 3) {
                                        annotationRow.expanded = true;
                                        groupAdapterModel.expandItem(i);
                                        // Skips the type 3 row and its children. Example: at i = 5
                                        // with 2 child items, i becomes 2 + 1 + 5 = 8, the first
                                        // row after that section.
                                        i = annotationRow.childSection.items.size() + 1 + i;
                                    } else {
                                        i++;
                                    }
                                    if (i >= arrayList.size()) {
                                        break;
                                    }
                                    annotationRow = (AnnotationRow) arrayList.get(i);
                                }
                            }
                            return true;
                        }
                    } catch (ClassCastException unused) {
                    }
                }
                break;
            case 5:
                PlayerPanel playerPanel = (PlayerPanel) target;
                AudioFile track = playerPanel.currentTrack;
                // With no track, or while abPositioning is set, the loop is left alone and the method
                // returns false.
                if (track != null && !playerPanel.abPositioning) {
                    // The loop flag is read before the reset so exitLoop below runs only when a
                    // loop was actually on.
                    boolean abEnabled = track.abEnabled;
                    playerPanel.playSeekBar.setRangeEnabled(abEnabled);
                    playerPanel.positionAbButton.setToggled(false);
                    Drawable current = playerPanel.positionAbButton.getDrawable();
                    Drawable drawable = playerPanel.positionADrawable;
                    // Restores the A position icon only when another drawable is showing.
                    if (current != drawable) {
                        playerPanel.positionAbButton.setImageDrawable(drawable);
                    }
                    // Setting aPosition and bPosition to -1 and the seek bar's notch count to 0 clears the
                    // loop before it is saved for the current song.
                    track.aPosition = -1;
                    track.bPosition = -1;
                    NotchedSeekBar seekBar = playerPanel.playSeekBar;
                    seekBar.notches.count = 0;
                    seekBar.invalidate();
                    playerPanel.updateTitle();
                    PlayerWrapper playerWrapper = playerPanel.activePlayer;
                    // With no active player there is nothing to take out of the loop; the track
                    // state is still reset.
                    if (playerWrapper != null && abEnabled) {
                        playerWrapper.exitLoop();
                    }
                    // Reloads the track for the song the host activity currently shows.
                    playerPanel.loadTrackAsync(playerPanel.hostActivity.viewState.currentSong, track);
                    return true;
                }
                return false;
            case 7:
                // Switches the title into edit mode: makes it focusable, shows the confirm and
                // cancel buttons, drops the click listeners so further clicks don't re-enter this
                // path, focuses it with all text selected, and posts a DeferredAction after 100
                // ms.
                PageOrderActivity pageOrderActivity = (PageOrderActivity) target;
                pageOrderActivity.titleEdit.setFocusable(true);
                pageOrderActivity.titleEdit.setFocusableInTouchMode(true);
                pageOrderActivity.confirmButton.setVisibility(0);
                pageOrderActivity.cancelButton.setVisibility(0);
                pageOrderActivity.titleEdit.setOnClickListener(null);
                pageOrderActivity.titleEdit.setOnLongClickListener(null);
                pageOrderActivity.titleEdit.requestFocus();
                pageOrderActivity.titleEdit.setSelection(0, pageOrderActivity.titleEdit.getText().length());
                pageOrderActivity.titleEdit.postDelayed(new DeferredAction(pageOrderActivity, 1), 100L);
                return true;

            case 9:
                SmartButtonDialog smartButtonDialog = (SmartButtonDialog) target;
                // Shows the PDF registration link text in a popup tied to the Genos link button,
                // over the dialog's decor view.
                LinkPopup.show(smartButtonDialog.genosLinkButton, smartButtonDialog.dialog.getWindow().getDecorView(), smartButtonDialog.context.getString(R.string.link_pdf_registration));
                return true;
            case 12:
                SyncToDeviceActivity syncToDeviceActivity = (SyncToDeviceActivity) target;
                int deviceCount = SyncToDeviceActivity.instanceCount;
                // Joins statusLog with a newline after each line, puts it on the clipboard under
                // the label Sync Status Log and confirms with a snackbar; if the clipboard service
                // is unavailable nothing is copied but the click is still consumed.
                clipboardManager = (ClipboardManager) syncToDeviceActivity.getSystemService("clipboard");
                if (clipboardManager != null) {
                    StringBuilder logText = new StringBuilder();
                    Iterator lines = syncToDeviceActivity.statusLog.iterator();
                    while (lines.hasNext()) {
                        logText.append((String) lines.next()).append('\n');
                    }
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Sync Status Log", logText.toString()));
                    SnackbarFactory.makeSnackbar(syncToDeviceActivity, syncToDeviceActivity.logView.getRootView(), "Copied status log to clipboard", 0).show(0, 0);
                }
                return true;
        }
        // Reached by types without a branch and by case 4 when the row cannot be resolved.
        return false;
    }
}
