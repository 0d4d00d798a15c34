/*
 * Lets a FrameLayout run optional callbacks at the start and end of a touch gesture while it still
 * decides interception as usual.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class TouchInterceptLayout extends FrameLayout {
 public DelayedRunnable2 downAction;
 public DelayedRunnable2 upAction;

 public TouchInterceptLayout(Context context) {
  super(context);
 }

 @Override
 public final boolean onInterceptTouchEvent(MotionEvent event) {
  boolean superInterceptTouch = super.onInterceptTouchEvent(event);
  if (this.downAction != null || this.upAction != null) {
   // Action 0 is ACTION_DOWN. Actions 1 (ACTION_UP) and 3 (ACTION_CANCEL) both count as the
   // gesture ending.
   if (event.getAction() == 0) {
    DelayedRunnable2 action = this.downAction;
    if (action != null) {
     action.run();
    }
   } else if (event.getAction() == 1 || event.getAction() == 3) {
    DelayedRunnable2 action = this.upAction;
    if (action != null) {
     action.run();
    }
   }
  }
  // The callbacks never change the result, so children still receive events exactly as the parent
  // class decides.
  return superInterceptTouch;
 }
}
