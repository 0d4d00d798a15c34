/*
 * One touch listener serves five kinds of target, picked by the mode passed with the target. Modes
 * 0 and 1 take focus from a hex text field and hide the keyboard when another view is touched.
 * Mode 2 fires a popup's dismiss task after a 250 ms press inside the popup. Mode 3 forwards
 * touches to a GestureDetector only while the touched view is checked, and any other mode pans a
 * ZoomableImageView and turns a short tap into a click. The target must match the mode, or the
 * cast throws ClassCastException.
 */
package unnamed;

import android.graphics.PointF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.PopupWindow;

import com.quabevel.mobilesheetspro.ui.editor.camera.ZoomableImageView;

public final class TouchListener implements android.view.View.OnTouchListener {
    public TouchListener(Object obj, int i) {
        mode = i;
        target = obj;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        int mode = this.mode;
        boolean handled = true;
        Object target = this.target;
        boolean notHandled = false;
        switch (mode) {
            case 0:
                {
                    ColorPickerDialog dialog = (ColorPickerDialog) target;
                    View hexEdit = dialog.hexEdit;
                    // The touch is consumed only when focus is actually taken from the field; a
                    // touch on the field itself, or while the field is unfocused, passes through.
                    if (view != hexEdit && hexEdit.hasFocus()) {
                        dialog.hexEdit.clearFocus();
                        dialog.inputMethodManager.hideSoftInputFromWindow(dialog.hexEdit.getWindowToken(), 0);
                        dialog.hexEdit.clearFocus();
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 1:
                {
                    ColorAttrs attrs = (ColorAttrs) target;
                    View hexEdit = attrs.hexEdit;
                    if (view != hexEdit && hexEdit.hasFocus()) {
                        attrs.hexEdit.clearFocus();
                        attrs.inputMethodManager.hideSoftInputFromWindow(attrs.hexEdit.getWindowToken(), 0);
                        attrs.hexEdit.clearFocus();
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 2:
                {
                    PopupState popupState = (PopupState) target;
                    Runnable dismissTask = popupState.dismissTask;
                    Handler handler = popupState.handler;
                    int action = motionevent.getAction();
                    int x = (int) motionevent.getX();
                    int y = (int) motionevent.getY();
                    // Action 0 is ACTION_DOWN: a press inside the showing popup's bounds schedules
                    // the dismiss task for 250 ms later.
                    if (action == 0) {
                        PopupWindow popup = popupState.popup;
                        if (popup != null && popup.isShowing() && x >= 0 && x < popupState.popup.getWidth() && y >= 0
                                && y < popupState.popup.getHeight()) {
                            handler.postDelayed(dismissTask, 250L);
                            return false;
                        }
                    }
                    // Action 1 is ACTION_UP and cancels a pending dismiss, so only a press held at
                    // least 250 ms triggers it; mode 2 never consumes the event.
                    if (action == 1) {
                        handler.removeCallbacks(dismissTask);
                    }
                    return false;
                }
            case 3:
                // The view must implement Checkable, and an unchecked view leaves the event
                // unhandled.
                return ((Checkable) view).isChecked() ? ((GestureDetector) target).onTouchEvent(motionevent) : notHandled;
            default:
                {
                    ZoomableImageView imageView = (ZoomableImageView) target;
                    PointF start = imageView.start;
                    PointF last = imageView.last;
                    // The scale and gesture detectors see every event before the pan logic runs.
                    imageView.scaleDetector.onTouchEvent(motionevent);
                    imageView.gestureDetector.onTouchEvent(motionevent);
                    PointF current = new PointF(motionevent.getX(), motionevent.getY());
                    int action = motionevent.getAction();
                    // Action 0 (ACTION_DOWN) starts a drag, 1 (ACTION_UP) ends it, 2 (ACTION_MOVE)
                    // pans while in drag mode 1, and 6 (ACTION_POINTER_UP) leaves drag mode, so
                    // later moves do not pan.
                    if (action != 0) {
                        if (action != 1) {
                            if (action != 2) {
                                if (action == 6) {
                                    imageView.mode = 0;
                                }
                            } else if (imageView.mode == 1) {
                                // Drag: only translate along axes where the scaled image exceeds the view.
                                float deltaX = current.x - last.x;
                                float deltaY = current.y - last.y;
                                float origWidth = imageView.origWidth;
                                float saveScale = imageView.saveScale;
                                float scaledHeight = imageView.origHeight * saveScale;
                                // An axis whose scaled size fits in the view gets no movement:
                                // with original width 400, scale 2 and view width 1000, the
                                // 800-pixel image fits, so x stays fixed.
                                float translateX = origWidth * saveScale <= imageView.viewWidth ? 0.0F : deltaX;
                                float translateY = scaledHeight <= imageView.viewHeight ? 0.0F : deltaY;
                                imageView.matrix.postTranslate(translateX, translateY);
                                imageView.fixTranslation();
                                // Updating last makes each move apply only the change since the
                                // previous event.
                                last.set(current.x, current.y);
                            }
                        } else {
                            imageView.mode = 0;
                            // A release within 3 pixels of the press on both axes counts as a tap:
                            // a press at (100, 100) and a release at (102, 101) give dx 2 and dy
                            // 1, so performClick runs.
                            int dx = (int) Math.abs(current.x - start.x);
                            int dy = (int) Math.abs(current.y - start.y);
                            if (dx < 3 && dy < 3) {
                                imageView.performClick();
                            }
                        }
                    } else {
                        // start keeps the press point for the tap test on release.
                        last.set(current);
                        start.set(last);
                        imageView.mode = 1;
                    }
                    // The matrix is applied and the view redrawn after every event, and this mode
                    // always consumes the event.
                    imageView.setImageMatrix(imageView.matrix);
                    imageView.invalidate();
                    return true;
                }
        }
    }

    public final int mode;
    public final Object target;
}
