/*
 * Deferred touch step for a TouchHandler. Kind 0 only stops the view's parent from intercepting
 * touches, while any other kind tries to start a drag.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public final class DelayedTouchTask implements Runnable {

    public final int kind;
    public final TouchHandler touchHandler;

    public DelayedTouchTask(TouchHandler touchHandler, int kind) {
        this.kind = kind;
        this.touchHandler = touchHandler;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                TouchHandler handler = touchHandler;
                ViewParent parent = handler.view.getParent();
                if(parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;

            default:
                TouchHandler handler2 = touchHandler;
                handler2.prepare();
                View view = handler2.view;
                // When a drag may start, the parent is blocked from intercepting, the view
                // receives a synthetic cancel event (action 3) that ends its own press handling,
                // and longPressed is set.
                if(view.isEnabled() && !view.isLongClickable() && handler2.canStartDrag()) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    long time = SystemClock.uptimeMillis();
                    MotionEvent e = MotionEvent.obtain(time, time, 3, 0.0f, 0.0f, 0);
                    view.onTouchEvent(e);
                    // Returns the obtained event to the pool once the view has handled it.
                    e.recycle();
                    handler2.longPressed = true;
                }
                break;
        }
    }

}
