/*
 * One OnTouchListener shared by many unrelated views, where kind picks a branch that casts target
 * to the owner type that branch expects. Each branch either handles the event itself or forwards
 * it to the owner's gesture detector or drag view holder. The boolean result tells the view
 * whether the event was consumed. Branches returning false let the view's own touch handling still
 * run. Any kind without its own case falls to the text-editor branch. The casts are unchecked, so
 * target must match its kind.
 */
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
import com.google.common.util.concurrent.ListenableFuture;
import com.woxthebox.draglistview.DragItemAdapter;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;
import com.quabevel.mobilesheetspro.ui.activities.BatchImportActivity;
import com.quabevel.mobilesheetspro.ui.activities.TextEditorActivity;
import com.quabevel.mobilesheetspro.ui.audio.BasePanel;

import java.util.ArrayList;
import java.util.List;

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
            case 2: {
                BasePanel basePanel = (BasePanel) target;
                Activity activity = (Activity) basePanel.activityRef.get();
                // Only touches on the panel's volume seek bar are handled, and only while the weak
                // activity reference still holds an activity.
                if (v != basePanel.volumeSeekBar || activity == null) {
                    return false;
                }
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // On press, a bubble popup is inflated and stored on the panel, along with its
                    // text view showing the current seek bar progress.
                    BubbleLayout bubbleLayout = (BubbleLayout) activity.getLayoutInflater().inflate(R.layout.slider_popup_bubble, null);
                    PopupWindow createdPopup = unnamed.PopupHelper.create(activity, bubbleLayout);
                    basePanel.volumePopup = createdPopup;
                    basePanel.volumePercentText = (TextView) bubbleLayout.findViewById(R.id.valueText);
                    basePanel.volumePercentText.setText(String.valueOf(basePanel.volumeSeekBar.getProgress()));
                    Rect visibleRect = new Rect();
                    basePanel.volumeSeekBar.getGlobalVisibleRect(visibleRect);
                    // Measuring with zero (unspecified) specs gives the content view its natural
                    // height before it is shown, which the y position below needs.
                    createdPopup.getContentView().measure(0, 0);
                    // x is the bar's left edge plus the playhead offset minus 25, and y is the
                    // bar's top minus the popup height minus 5. For example, left 100, playhead
                    // 40, top 500 and height 60 place it at (115, 435).
                    createdPopup.showAtLocation(basePanel.contentView, 0, (int)(((float)visibleRect.left) + basePanel.getPlayheadX() - 25), visibleRect.top - createdPopup.getContentView().getMeasuredHeight() - 5);
                    bubbleLayout.postDelayed(new unnamed.BubbleRunnable(basePanel, 0), 100);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // On release or cancel, the popup is dismissed and both references are
                    // cleared, so the next press starts fresh.
                    PopupWindow pw = basePanel.volumePopup;
                    if (pw != null) {
                        pw.dismiss();
                    }
                    basePanel.volumePopup = null;
                    basePanel.volumePercentText = null;
                }
                // false is always returned, so the seek bar still receives every event and moves
                // its thumb normally.
                return false;
            }
            case 4: {
                DragItemAdapter.ViewHolder viewHolder = (DragItemAdapter.ViewHolder) target;
                return viewHolder.onItemTouch(v, event);
            }
            case 6: {
                ActionBarController actionBarController = (ActionBarController) target;
                // The pending action runs on release only when no menu is active. Every event is
                // consumed.
                if (event.getAction() == MotionEvent.ACTION_UP && actionBarController.pendingAction != null && actionBarController.activeMenu == null) {
                    actionBarController.pendingAction.run();
                }
                return true;
            }
            case 7: {
                ReorderHelper reorderHelper = (ReorderHelper) target;
                // With a board present, every event is consumed. A release scrolls to the column
                // held as an Integer in the touched view's tag, unless that column is already
                // focused.
                if (reorderHelper.board != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int currentColumn = reorderHelper.board.getFocusedColumn();
                        int targetColumn = (Integer) v.getTag();
                        if (currentColumn != targetColumn) {
                            reorderHelper.board.scrollToColumn(targetColumn, false);
                        }
                    }
                    return true;
                }
                return false;
            }
            case 8: {
                FileChooserActivity fileChooserActivity = (FileChooserActivity) target;
                String str = FileChooserActivity.TAG;
                // Consumption depends entirely on the activity's gesture detector.
                return fileChooserActivity.gestureDetector.onTouchEvent(event);
            }
            case 10: {
                unnamed.GroupEditorListener groupEditorListener = (unnamed.GroupEditorListener) target;
                // The detector sees every event, yet false is returned so the view keeps its own
                // handling. A cancel clears the pending-scroll flag.
                groupEditorListener.gestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    groupEditorListener.pendingScroll = false;
                }
                return false;
            }
            case 11: {
                GestureDetector gestureDetector = ((unnamed.BaseSongListFragment) target).gestureDetector;
                // A null detector leaves the event unconsumed.
                return gestureDetector != null && gestureDetector.onTouchEvent(event);
            }
            case 12: {
                unnamed.LibraryGroupFragment libraryGroupFragment = (unnamed.LibraryGroupFragment) target;
                return libraryGroupFragment.gestureDetector2.onTouchEvent(event);
            }
            case 13: {
                unnamed.MultiSpinner selectionFilter = (unnamed.MultiSpinner) target;
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // A press arms the control and a cancel disarms it. Only an armed release can
                    // open the dialog.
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
                    // getX and getY are relative to the view, so adding its left and top gives
                    // parent coordinates comparable with its edges. For example, left 10, right 60
                    // and x 30 give 40, which is inside.
                    float motionX = event.getX() + left;
                    float motionY = event.getY() + top;
                    if (left <= motionX && right >= motionX && top <= motionY && bottom >= motionY) {
                        selectionFilter.showDialog();
                    }
                    // An armed release is consumed whether or not it landed inside the view. All
                    // other events return false.
                    return true;
                }
                return false;
            }
            case 18: {
                unnamed.SmartButtonDialog smartButtonDialog = (unnamed.SmartButtonDialog) target;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Context context = smartButtonDialog.context;
                    int time = smartButtonDialog.editedData.valueA;
                    unnamed.PageCallback callback = new unnamed.PageCallback(smartButtonDialog, 2);
                    // The dialog is built from the stored valueA and a page callback, but it is
                    // shown only if an audio file is selected.
                    unnamed.ChoiceDialog dialog = new unnamed.ChoiceDialog(context, time, callback, "");
                    int idx = smartButtonDialog.audioFileSpinnerHelper.spinner.getSelectedItemPosition();
                    // A selected position of -1 means nothing is selected, and in that case no
                    // dialog appears.
                    if (idx >= 0) {
                        AudioFile audioFile = (AudioFile) smartButtonDialog.currentPageInfo.files.get(idx);
                        // The duration is treated as milliseconds and reduced to whole seconds.
                        // Hours and minutes come from that total and are clamped to 23 and 59.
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
                // Events other than release are consumed without action. A release scrolls to the
                // tagged column in the same way as the reorder branch.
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
            default: {
                TextEditorActivity textEditorActivity = (TextEditorActivity) target;
                int state = TextEditorActivity.sState;
                // Only the press position is recorded on the editor. false lets the view process
                // the event as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    textEditorActivity.touchStartX = event.getX();
                    textEditorActivity.touchStartY = event.getY();
                }
                return false;
            }
        }
    }
}
