package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects the start of a multi-pointer gesture on the page view (before the scale detector sees a
 * span change). When a second pointer touches down it records the pointers' focus (their centre)
 * and asks the view with onStylusDown whether the gesture starts; inProgress holds the answer
 * until all pointers lift. restartPending makes the next move start the gesture again.
 */
public final class StylusDetector {
    public final Context context;
    public final PagedSheetView view;
    public float focusX;
    public float focusY;
    public float touchX;
    public float touchY;
    public boolean inProgress;
    public boolean restartPending;

    public StylusDetector(Context context, PagedSheetView view) {
        this.context = context;
        this.view = view;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // touchX and touchY keep the first finger's down position only; moves never update
                // them.
                touchX = event.getX();
                touchY = event.getY();
                inProgress = false;
                restartPending = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A finger that joins a gesture already in progress does not recompute the focus.
                if (event.getPointerCount() >= 2 && !inProgress) {
                    begin(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (restartPending && event.getPointerCount() >= 2) {
                    restartPending = false;
                    begin(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                restartPending = false;
                break;
            default:
                break;
        }
        // The result is inProgress after this event, so ACTION_UP and ACTION_CANCEL always return
        // false.
        return inProgress;
    }

    private void begin(MotionEvent event) {
        float sumX = 0;
        float sumY = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        // count is at least 2 whenever begin runs, so the division is safe from zero: fingers at x
        // 100 and 300 give a focusX of 200.
        focusX = sumX / count;
        focusY = sumY / count;
        inProgress = view.onStylusDown(this);
    }
}
