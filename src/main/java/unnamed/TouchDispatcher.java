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

/**
 * One touch listener shared by many screens; kind selects the branch and fixes the runtime type
 * target must have, so a mismatched pair fails with a ClassCastException on the first touch.
 */
public final class TouchDispatcher implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public TouchDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        switch (kind) {
            // Opens the choice dialog only on ACTION_UP and returns false so the view still gets
            // its own touch handling, such as focus or click.
            case 0: {
                unnamed.DialogHolder dialogHolder = (unnamed.DialogHolder) target;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Context context = dialogHolder.context;
                    int initialValue = dialogHolder.initialValue;
                    unnamed.ActionCallback onChangeCallback = new unnamed.ActionCallback(dialogHolder, 8);
                    new unnamed.ChoiceDialog(context, initialValue, onChangeCallback).show();
                }
                return false;
            }
            case 1: {
                unnamed.OptionsDialog optionsDialog = (unnamed.OptionsDialog) target;
                Context context = optionsDialog.context;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String path = ((EditText) optionsDialog.firstView).getText().toString();
                    // An empty field falls back to the last saved mapping path, so the picker
                    // never opens with an empty starting path.
                    if (path.length() == 0) {
                        path = unnamed.FileHelper.resolveBrowsePath(context, unnamed.FileHelper.getPreferenceString(context, "lastMappingPath", ""));
                    }
                    unnamed.FilePicker.open((Activity) optionsDialog.host, path);
                }
                return false;
            }
            case 2: {
                BasePanel basePanel = (BasePanel) target;
                Activity activity = (Activity) basePanel.activityRef.get();
                // Only the seek bar is handled, and nothing happens once the activity behind the
                // weak reference has been collected.
                if (v != basePanel.seekBar || activity == null) {
                    return false;
                }
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    BubbleLayout bubbleLayout = (BubbleLayout) activity.getLayoutInflater().inflate(R.layout.slider_popup_bubble, null);
                    PopupWindow createdPopup = unnamed.PopupFactory.create(activity, bubbleLayout);
                    basePanel.popupWindow = createdPopup;
                    basePanel.valueText = (TextView) bubbleLayout.findViewById(R.id.valueText);
                    basePanel.valueText.setText(String.valueOf(basePanel.seekBar.getProgress()));
                    Rect visibleRect = new Rect();
                    basePanel.seekBar.getGlobalVisibleRect(visibleRect);
                    // Measuring with unspecified specs (0, 0) gives the bubble's natural height,
                    // which is needed to place it above the bar before it is shown.
                    createdPopup.getContentView().measure(0, 0);
                    // The bubble sits 25 px left of the thumb and 5 px above the bar's top edge,
                    // in screen coordinates from getGlobalVisibleRect.
                    createdPopup.showAtLocation(basePanel.anchorView, 0, (int)(((float)visibleRect.left) + basePanel.computeThumbX() - 25), visibleRect.top - createdPopup.getContentView().getMeasuredHeight() - 5);
                    bubbleLayout.postDelayed(new unnamed.BubbleRunnable(basePanel, 0), 100);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    PopupWindow pw = basePanel.popupWindow;
                    if (pw != null) {
                        pw.dismiss();
                    }
                    basePanel.popupWindow = null;
                    basePanel.valueText = null;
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
                    formatDialog.directories = new ArrayList<>(subDirs);
                    formatDialog.isSubDir = isSubDir;
                    formatDialog.show();
                    // Consuming the UP stops the view from also firing its own click after the
                    // dialog opens.
                    return true;
                }
                return false;
            }
            case 4: {
                DragItemAdapter.ViewHolder viewHolder = (DragItemAdapter.ViewHolder) target;
                return viewHolder.onItemTouch(v, event);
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
                    tapState.armed = true;
                    tapState.lastTapTime = SystemClock.uptimeMillis();
                }
                return false;
            }
            case 6: {
                ActionBarController actionBarController = (ActionBarController) target;
                // The pending action runs only while no menu is open; every event is consumed, so
                // the view never reacts on its own.
                if (event.getAction() == MotionEvent.ACTION_UP && actionBarController.pendingAction != null && actionBarController.activeMenu == null) {
                    actionBarController.pendingAction.run();
                }
                return true;
            }
            case 7: {
                ReorderHelper reorderHelper = (ReorderHelper) target;
                if (reorderHelper.board != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int currentColumn = reorderHelper.board.getFocusedColumn();
                        // The view's tag must hold an Integer column index, or the cast throws.
                        int targetColumn = (Integer) v.getTag();
                        if (currentColumn != targetColumn) {
                            reorderHelper.board.scrollToColumn(targetColumn, false);
                        }
                    }
                    // Events are consumed only while the horizontal view exists; otherwise they
                    // pass through untouched.
                    return true;
                }
                return false;
            }
            case 8: {
                FileChooserActivity fileChooserActivity = (FileChooserActivity) target;
                String str = FileChooserActivity.TAG;
                return fileChooserActivity.gestureDetector.onTouchEvent(event);
            }
            case 9: {
                unnamed.PageEditDialog pageEditDialog = (unnamed.PageEditDialog) target;
                Context context = pageEditDialog.context;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String path = ((EditText) pageEditDialog.pathEdit).getText().toString();
                    if (path.length() == 0) {
                        path = unnamed.FileHelper.resolveBrowsePath(context, unnamed.FileHelper.getPreferenceString(context, "lastMappingPath", ""));
                    }
                    unnamed.FilePicker.open((Activity) pageEditDialog.activity, path);
                }
                return false;
            }
            case 10: {
                unnamed.GroupEditorListener groupEditorListener = (unnamed.GroupEditorListener) target;
                groupEditorListener.gestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    groupEditorListener.pendingScroll = false;
                }
                return false;
            }
            case 11: {
                GestureDetector gestureDetector = ((unnamed.BaseSongListFragment) target).gestureDetector;
                return gestureDetector != null && gestureDetector.onTouchEvent(event);
            }
            case 12: {
                unnamed.LibraryGroupFragment libraryGroupFragment = (unnamed.LibraryGroupFragment) target;
                return libraryGroupFragment.gestureDetector2.onTouchEvent(event);
            }
            case 13: {
                unnamed.MultiSpinner selectionFilter = (unnamed.MultiSpinner) target;
                // A selection fires only for a DOWN followed by an UP that still lies inside the
                // view's bounds; CANCEL disarms it. armed is not cleared after the UP.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    selectionFilter.armed = true;
                } else if (!selectionFilter.armed || action != MotionEvent.ACTION_UP) {
                    if (action == MotionEvent.ACTION_CANCEL) {
                        selectionFilter.armed = false;
                    }
                } else {
                    float left = v.getLeft();
                    float top = v.getTop();
                    float right = v.getRight();
                    float bottom = v.getBottom();
                    // event coordinates are relative to the view, so adding left and top puts them
                    // in the parent's space to compare with the view's bounds.
                    float motionX = event.getX() + left;
                    float motionY = event.getY() + top;
                    if (left <= motionX && right >= motionX && top <= motionY && bottom >= motionY) {
                        selectionFilter.showDialog();
                    }
                    return true;
                }
                return false;
            }
            case 14: {
                unnamed.CameraFragment cameraFragment = (unnamed.CameraFragment) target;
                List options = unnamed.CameraFragment.sharedOptions;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (cameraFragment.focusIndicator != null) {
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
                    dialog.paddingPx = dialog.widthPx;
                    dialog.value = notesEditorDialog.sizeValue;
                    dialog.show();
                }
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
                return ScanFragmentX.q(scanFragmentX, v, event);
            }
            case 18: {
                unnamed.SmartButtonDialog smartButtonDialog = (unnamed.SmartButtonDialog) target;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Context context = smartButtonDialog.context;
                    int time = smartButtonDialog.editedData.pageNumber;
                    unnamed.PageCallback callback = new unnamed.PageCallback(smartButtonDialog, 2);
                    unnamed.ChoiceDialog dialog = new unnamed.ChoiceDialog(context, time, callback, "");
                    int idx = smartButtonDialog.audioFileSpinnerHelper.spinner.getSelectedItemPosition();
                    // The time dialog opens only when an audio file is selected; with no selection
                    // the press does nothing.
                    if (idx >= 0) {
                        AudioFile audioFile = (AudioFile) smartButtonDialog.currentPageInfo.files.get(idx);
                        // Each field is capped on its own: for 4000 s, hours = 1, minutes =
                        // min(59, 66) = 59, and seconds = min(59, 4000) = 59.
                        int seconds = audioFile.getDuration() / 1000;
                        int minutes = Math.min(59, seconds / 60);
                        int hours = Math.min(23, seconds / 3600);
                        dialog.hours = hours;
                        dialog.minutes = minutes;
                        dialog.seconds = Math.min(59, seconds);
                        dialog.show();
                    }
                }
                return false;
            }
            case 19: {
                StampBoardController stampController = (StampBoardController) target;
                if (stampController.board == null) {
                    return false;
                }
                // Every non-UP event is consumed so that the board cannot start its own drag, and
                // the column switch happens only on release.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                int currentColumn = stampController.board.getFocusedColumn();
                int targetColumn = (Integer) v.getTag();
                if (currentColumn != targetColumn) {
                    stampController.board.scrollToColumn(targetColumn, false);
                }
                return true;
            }
            case 20: {
                int state = TabOrderPreference.sState;
                TabOrderPreference tabOrderPreference = (TabOrderPreference) target;
                tabOrderPreference.gestureDetector.onTouchEvent(event);
                // A cancelled gesture clears pendingScroll so a scroll started before the cancel
                // is not carried into the next gesture.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    tabOrderPreference.pendingScroll = false;
                }
                return false;
            }
            default: {
                TextEditorActivity textEditorActivity = (TextEditorActivity) target;
                int state = TextEditorActivity.sState;
                // Records where the touch started; returns false so the editor view still handles
                // the event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    textEditorActivity.touchStartX = event.getX();
                    textEditorActivity.touchStartY = event.getY();
                }
                return false;
            }
        }
    }
}
