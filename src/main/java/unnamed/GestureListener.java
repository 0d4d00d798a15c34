/*
 * A gesture listener shared by several owner types. The kind picks how the owner is cast and which
 * gestures count; only kind 3 handles flings.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener for the screens that hand it their owner; kind says which owner. Kind 3, a
 * library tab's list: a mostly horizontal fling to the right is a swipe back, to the left a swipe
 * forward, each offered to the tab.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final Object owner;
    public final int kind;

    public GestureListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
        switch (this.kind) {
            case 3: {
                // A fling must be more horizontal than vertical. Example: velocityX -900 and
                // velocityY 400 is accepted, while velocityX 300 and velocityY -800 is not.
                if (down == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                BaseSongListFragment fragment = (BaseSongListFragment) this.owner;
                // The tab's return value decides whether the fling is treated as consumed.
                // Positive velocityX, a move to the right, means back.
                return velocityX > 0 ? fragment.onSwipeBack() : fragment.onSwipeForward();
            }
            // Other kinds never consume a fling.
            default:
                return false;
        }
    }
}
