/*
 * Runs one of several UI and connection tasks, chosen by taskType, on the object given as target.
 * Type 4 hit-tests a recorded touch against a page button and starts dragging it. Type 6 handles a
 * failed remote pen connection. Type 15 marks a sync session for retry and either disconnects its
 * controller's connection or posts a start task to the UI thread. Any other type, including a
 * negative one, does nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.AutoCompleteMultiInputBox;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.util.concurrent.ListenableFuture;
import java.io.IOException;
import java.util.concurrent.Delayed;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public final class TaskRunnable implements Runnable {
    public int type;
    public Object lookup;
    public Object item;
    public Object host;
    public Object names;
    public Object items;
    public Object callback;


    @Override
    public final void run() {
        // Instances made by the (target, taskType) constructors run the tasks chosen by taskType.
        if (this.taskType >= 0) {
            runTask();
            return;
        }
    }


    public Object target;
    public int taskType;


    // Runs the work selected by taskType on the target object.
    private void runTask() {
        switch (this.taskType) {
            case 4: {
                // Clears the button's flag and starts dragging when the touch lies within its bounds (plus slop).
                SmartButtonController handler = (SmartButtonController) this.target;
                ReaderController host = handler.host;
                // Nothing happens without a host or when AppSettings.disabled is set.
                if (host != null && !AppSettings.disabled) {
                    ElementData button = handler.draggedButton;
                    if (button != null) {
                        double width = button.offsetX;
                        double height = button.offsetY;
                        PageView pageView = host.pagesView.findPageViewAt(handler.downX, handler.downY);
                        if (pageView != null) {
                            // The button's offsets are divided by the page view's image scale on
                            // each axis.
                            double scaledWidth = width / pageView.getImageScaleX();
                            double scaledHeight = height / pageView.getImageScaleY();
                            PageData pageData = pageView.getPageData();
                            if (pageData != null) {
                                // Page-to-button ratios: touches are divided by these, times
                                // landscapeFactor, to compare them with the button's width and
                                // height fields, which serve as its left and top.
                                float scaleX = pageData.width / button.marginX;
                                float scaleY = pageData.height / button.marginY;
                                Anchor anchor = null;
                                Song song = pageData.song;
                                if (song != null) {
                                    anchor = song.getAnchor(pageData.pageIndex);
                                }
                                float landscapeFactor;
                                // Landscape files also scale touches by
                                // AppSettings.landscapeScale; other pages, and pages with no song
                                // or anchor, use 1.
                                if (anchor != null && anchor.file.isLandscape()) {
                                    landscapeFactor = AppSettings.landscapeScale;
                                } else {
                                    landscapeFactor = 1.0f;
                                }
                                float touchX = handler.touchX / (scaleX * landscapeFactor);
                                float touchY = handler.touchY / (landscapeFactor * scaleY);
                                float left = button.width;
                                float slop = handler.touchSlop;
                                // Hit test with slop on each side: with left 100, slop 10 and
                                // scaledWidth / scaleX of 50, touchX from 90 to 160 passes, and
                                // the same check holds vertically using top.
                                if (left - slop <= touchX) {
                                    double slopDistance = slop;
                                    if (scaledWidth / scaleX + left + slopDistance >= touchX) {
                                        float top = button.height;
                                        if (top - slop <= touchY && scaledHeight / scaleY + top + slopDistance >= touchY) {
                                            button.flagged = false;
                                            handler.dragging = true;
                                            // Redraws on the next animation frame so the drag
                                            // state shows.
                                            pageView.postInvalidateOnAnimation();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 6: {
                SpenSession callback = ((SPenRemoteConnector) this.target).callback;
                // With no callback registered, the failure is ignored.
                if (callback != null) {
                    Log.d("mbs_pro", "Failed to connect to S Pen Remote Manager");
                    AnnotationEditor editor = callback.settingsActivity;
                    editor.penSupported = false;
                    editor.remoteConnector = null;
                }
                return;
            }
            case 15: {
                SyncSession session = (SyncSession) this.target;
                // Set before the null checks, so the session is marked for retry even when there
                // is no controller.
                session.retryPending = true;
                AudioController controller = session.controller;
                if (controller == null) return;
                // A controller that is not connected only disconnects any connection it holds. A
                // connected one gets a StartRunnable of type 8 posted to the UI thread, which is
                // skipped if there is no activity.
                if (!controller.connected) {
                    BaseSyncConnection remoteSession = controller.connection;
                    if (remoteSession != null) {
                        remoteSession.disconnect();
                    }
                    return;
                }
                Activity activity = controller.app.activity;
                if (activity == null) return;
                activity.runOnUiThread(new StartRunnable(controller, 8));
                return;
            }
        }
    }


    /**
     * target must be the class that taskType expects, because runTask casts it without checking; a
     * wrong pairing throws ClassCastException when run.
     */
    public TaskRunnable(Object target, int taskType) {
        this.taskType = taskType;
        this.target = target;
    }


}
