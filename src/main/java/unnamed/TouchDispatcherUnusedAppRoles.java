// App roles moved out of TouchDispatcher (onTouch kinds 0, 3, 5, 9, 14-17, 20) that no code in the tree creates; they need classes the tree lacks (choice/format/page-edit/notes dialogs, camera and scan fragments, tab order preference). Out of the build.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.daasuu.bl.BubbleLayout;
import com.zalmerex.camera.ScanFragmentX;
import com.google.common.util.concurrent.ListenableFuture;
import com.woxthebox.draglistview.DragItemAdapter;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;
import com.quabevel.mobilesheetspro.preference.TabOrderPreference;
import com.quabevel.mobilesheetspro.ui.activities.BatchImportActivity;
import com.quabevel.mobilesheetspro.ui.activities.TextEditorActivity;
import com.quabevel.mobilesheetspro.ui.audio.BasePanel;
import java.util.ArrayList;
import java.util.List;

final class TouchDispatcherUnusedAppRoles {
    /**
     * Picks which case below runs. Each case casts target to its own class, so a kind paired with
     * a target of another class fails with a ClassCastException.
     */
    public final int kind;
    /**
     * The object the touched view belongs to; its type depends on kind.
     */
    public final Object target;

    // from onTouch(View v, MotionEvent event), switch (kind):
            // Opens the choice dialog only on ACTION_UP and returns false so the view still gets
            // its own touch handling, such as focus or click.
            case 0: {
                unnamed.DialogHolder dialogHolder = (unnamed.DialogHolder) target;
                // Only the UP of a gesture opens the dialog, so one tap opens it once rather than
                // on both DOWN and UP.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Context context = dialogHolder.context;
                    int initialValue = dialogHolder.initialValue;
                    // The callback is given the holder and kind 8; the ChoiceDialog starts from
                    // the holder's initialValue and reports changes through that callback.
                    unnamed.ActionCallback onChangeCallback = new unnamed.ActionCallback(dialogHolder, 8);
                    new unnamed.ChoiceDialog(context, initialValue, onChangeCallback).show();
                }
                return false;
            }

            case 3: {
                BatchImportActivity batchImportActivity = (BatchImportActivity) target;
                int state = BatchImportActivity.sState;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    FormatListener formatListener = new FormatListener(batchImportActivity);
                    ArrayList subDirs = batchImportActivity.subDirectories;
                    boolean isSubDir = batchImportActivity.isSubDir;
                    FormatDialog formatDialog = new FormatDialog(batchImportActivity, R.layout.dir_metadata_format_layout);
                    formatDialog.listener = formatListener;
                    // The copy constructor gives the dialog its own list, so changes made in the
                    // dialog do not alter the activity's subDirectories.
                    formatDialog.directories = new ArrayList<>(subDirs);
                    formatDialog.isSubDir = isSubDir;
                    formatDialog.show();
                    // Consuming the UP stops the view from also firing its own click after the
                    // dialog opens.
                    return true;
                }
                // DOWN and MOVE are not consumed, so the view keeps its normal touch handling up
                // to the UP.
                return false;
            }

            case 5: {
                unnamed.TapState tapState = (unnamed.TapState) target;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Taps more than 300 ms apart, or a negative gap, clear armed before onTap
                    // runs, so onTap can tell a quick repeat tap from a first tap.
                    long dt = SystemClock.uptimeMillis() - tapState.lastTapTime;
                    if (dt < 0 || dt > 300L) {
                        tapState.armed = false;
                    }
                    tapState.onTap();
                    // Set only after onTap, so onTap sees the value that stands before this tap;
                    // the next tap within 300 ms then finds armed true. Example: taps at 1000 and
                    // 1250 ms give dt 250, and armed stays true.
                    tapState.armed = true;
                    // Read after onTap, so the next gap is measured from the end of this tap's
                    // handling, not from its UP.
                    tapState.lastTapTime = SystemClock.uptimeMillis();
                }
                return false;
            }

            case 9: {
                unnamed.PageEditDialog pageEditDialog = (unnamed.PageEditDialog) target;
                Context context = pageEditDialog.context;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String path = ((EditText) pageEditDialog.pathEdit).getText().toString();
                    // With nothing typed, browsing starts at the stored lastMappingPath
                    // preference, passed through resolveBrowsePath; a typed path is used as it is.
                    if (path.length() == 0) {
                        path = unnamed.FileHelper.resolveBrowsePath(context, unnamed.FileHelper.getPreferenceString(context, "lastMappingPath", ""));
                    }
                    // The dialog's activity field is cast to Activity for the picker; returning
                    // false still passes the touch on to the field.
                    unnamed.FilePicker.open((Activity) pageEditDialog.activity, path);
                }
                return false;
            }

            case 14: {
                unnamed.CameraFragment cameraFragment = (unnamed.CameraFragment) target;
                List options = unnamed.CameraFragment.sharedOptions;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The focus indicator is optional; without it only the metering capture below
                    // runs.
                    if (cameraFragment.focusIndicator != null) {
                        // Placed at the tap in view pixels, with the fractions cut off by the int
                        // cast.
                        cameraFragment.focusIndicator.setPosition((int)event.getX(), (int)event.getY());
                        cameraFragment.focusIndicator.showStart();
                    }

                    // The tap point is mapped through the display and preview size into a metering
                    // region, then a capture is requested with a 3000 ms timeout.
                    Display display = cameraFragment.requireActivity().getWindowManager().getDefaultDisplay();
                    unnamed.CameraConfig config = cameraFragment.config;
                    float w = (float)cameraFragment.previewView.getWidth();
                    float h = (float)cameraFragment.previewView.getHeight();
                    unnamed.TapPointMapper mapper = new unnamed.TapPointMapper(display, config, w, h);
                    unnamed.TapRegion region = mapper.map(event.getX(), event.getY());

                    unnamed.CaptureSettings baseSettings = new unnamed.CaptureSettings(region);
                    baseSettings.timeoutMs = 3000L;
                    // The settings are copied from baseSettings rather than passed directly.
                    unnamed.CaptureSettings settings = new unnamed.CaptureSettings(baseSettings);

                    ListenableFuture future = cameraFragment.captureController.capture(settings);
                    // The future's listener runs on the context's executor once the capture
                    // request completes.
                    future.addListener(new unnamed.DeleteSongsListener(29, cameraFragment, future), unnamed.ContextExecutors.executorFor(cameraFragment.requireContext()));
                }
                // Every action is consumed, DOWN and MOVE included, so the preview view's own
                // touch handling never runs.
                return true;
            }

            case 15: {
                NotesEditorDialog notesEditorDialog = (NotesEditorDialog) target;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Context context = notesEditorDialog.context;
                    String title = context.getString(R.string.text_size_prompt);
                    // Tab position 1 edits the secondary settings; any other tab edits the primary
                    // ones.
                    int currentSize = (notesEditorDialog.tabLayout.getSelectedTabPosition() == 1 ? notesEditorDialog.secondarySettings : notesEditorDialog.primarySettings).textSize;

                    unnamed.DeleteSongListener listener = new unnamed.DeleteSongListener(notesEditorDialog, 26);
                    // The text size can be chosen from 12 to 100.
                    unnamed.TextSizeDialog dialog = new unnamed.TextSizeDialog(context, title, currentSize, 12, 100, null, notesEditorDialog.pathEdit, R.layout.notes_text_size_dialog);
                    dialog.widthPx = 0;
                    dialog.heightPx = 0;
                    dialog.paddingPx = 0;
                    dialog.limit = -1;
                    dialog.listener = listener;
                    // applyDimension unit 1 is dip, so the dialog is 70 dp wide and 140 dp high,
                    // with padding equal to the width.
                    dialog.widthPx = (int)TypedValue.applyDimension(1, 70.0f, context.getResources().getDisplayMetrics());
                    dialog.heightPx = (int)TypedValue.applyDimension(1, 140.0f, context.getResources().getDisplayMetrics());
                    // Example: at a density of 2, the dialog is 140 px wide and 280 px high, and
                    // the padding is also 140 px.
                    dialog.paddingPx = dialog.widthPx;
                    dialog.value = notesEditorDialog.sizeValue;
                    dialog.show();
                }
                // Consumes every action, so the view's own handling does not run for this touch.
                return true;
            }

            case 16: {
                unnamed.DismissHolder holder = (unnamed.DismissHolder) target;
                // Only touches outside the window close the dialog; they count as handled.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    holder.dialog.dismiss();
                    handled = true;
                }
                return handled;
            }

            case 17: {
                ScanFragmentX scanFragmentX = (ScanFragmentX) target;
                // The return value of q is passed straight back, so that call alone decides
                // whether the touch counts as handled.
                return ScanFragmentX.q(scanFragmentX, v, event);
            }

            case 20: {
                int state = TabOrderPreference.sState;
                TabOrderPreference tabOrderPreference = (TabOrderPreference) target;
                // Every event goes to the gesture detector first, whatever its action, and only
                // then is checked for a cancel.
                tabOrderPreference.gestureDetector.onTouchEvent(event);
                // A cancelled gesture clears pendingScroll so a scroll started before the cancel
                // is not carried into the next gesture.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    tabOrderPreference.pendingScroll = false;
                }
                // Returns false so the preference view still gets the event after the detector has
                // seen it.
                return false;
            }

    // from onTouch (kind 1: made only by OptionsDialog mode 0, the MappingsFragment folder mapping dialog, which nothing in the tree creates):
            case 1: {
                // Follows the same flow as kind 9, but the typed path comes from the dialog's
                // third field and the picker opens from its fifth, cast to Activity.
                unnamed.OptionsDialog optionsDialog = (unnamed.OptionsDialog) target;
                Context context = optionsDialog.context;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String path = ((EditText) optionsDialog.third).getText().toString();
                    // An empty field falls back to the last saved mapping path, so the picker
                    // never opens with an empty starting path.
                    if (path.length() == 0) {
                        path = unnamed.FileHelper.resolveBrowsePath(context, unnamed.FileHelper.getPreferenceString(context, "lastMappingPath", ""));
                    }
                    unnamed.FilePicker.open((Activity) optionsDialog.fifth, path);
                }
                // The touch is not consumed, so the field's own touch handling still runs.
                return false;
            }
}
