/*
 * Recognises taps made with two or three fingers together and reports them to a
 * MultiTouchListener. onTouchEvent records, in up to three pointer slots, each finger's id, down
 * and up position and time, and clears a slot's withinSlop flag once that finger moves too far.
 * When the last finger lifts or the gesture is cancelled, resolveTap counts the slots that ended
 * as still taps, checks their timing and travel, fires the matching callback and resets all slots.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class TwoFingerTracker {
    public final MultiTouchListener listener;
    /**
     * Fixed at three slots; a pointerId of -1 marks a free slot and an upTime of -1 a slot with no
     * lift recorded.
     */
    public final TouchPointer[] pointers = new TouchPointer[3];
    /**
     * Number of slots holding a finger that is still down.
     */
    public int activePointers;
    public float slop;

    public TwoFingerTracker(Context context, MultiTouchListener multiTouchListener) {
        this.slop = 45.0f;
        this.activePointers = 0;
        this.listener = multiTouchListener;
        for (int n = 0; n < this.pointers.length; ++n) {
            TouchPointer touchPointer = new TouchPointer();
            touchPointer.pointerId = -1;
            touchPointer.downX = 0.0f;
            touchPointer.downY = 0.0f;
            touchPointer.upX = 0.0f;
            touchPointer.upY = 0.0f;
            touchPointer.downTime = -1L;
            touchPointer.upTime = -1L;
            touchPointer.withinSlop = true;
            this.pointers[n] = touchPointer;
        }
        // The 45 set above is replaced by twice the platform's scaled touch slop, e.g. a scaled
        // slop of 8 px gives 16.
        this.slop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
    }

    public final boolean resolveTap(MotionEvent motionEvent, boolean cancelled) {
        TouchPointer[] pointers = this.pointers;
        // Treat every pointer still down as lifted now
        for (int n = 0; n < 3; ++n) {
            TouchPointer touchPointer = pointers[n];
            int pointerId = touchPointer.pointerId;
            if (pointerId >= 0) {
                int pointerIndex = motionEvent.findPointerIndex(pointerId);
                if (pointerIndex >= 0) {
                    touchPointer.upTime = Clock.now();
                    touchPointer.upX = motionEvent.getX(pointerIndex);
                    touchPointer.upY = motionEvent.getY(pointerIndex);
                    touchPointer.pointerId = -1;
                    --this.activePointers;
                }
            }
        }
        long now = Clock.now();
        int tapCount = 0;
        boolean withinLimits = true;
        for (int n = 0; n < 3; ++n) {
            TouchPointer touchPointer = pointers[n];
            long upTime = touchPointer.upTime;
            // Only slots whose finger lifted and stayed within slop count as taps; a moved finger
            // is just left out, so two fingers with one moved give a count of 1 and no callback.
            if (upTime > 0L && touchPointer.withinSlop) {
                ++tapCount;
                // Fails if a finger was lifted 400 or more Clock.now() units before now, or was
                // held down that long; e.g. down at 100 and up at 450 passes with 350.
                if (now - upTime >= 400L || upTime - touchPointer.downTime >= 400L) {
                    withinLimits = false;
                    break;
                }
                float slop = this.slop;
                // Also compares the final lift position with the down position against the same
                // slop.
                if (Math.abs(touchPointer.upX - touchPointer.downX) >= slop || Math.abs(touchPointer.upY - touchPointer.downY) >= slop) {
                    withinLimits = false;
                    break;
                }
            }
        }
        boolean handled = true;
        if (withinLimits && tapCount > 1) {
            MultiTouchListener multiTouchListener = this.listener;
            // A cancelled gesture never reports a two-finger tap, but three counted taps are still
            // reported; callbacks get the position of the event's first pointer.
            if (tapCount == 2 && !cancelled) {
                multiTouchListener.onTwoFingerTap(motionEvent.getX(), motionEvent.getY());
            } else if (tapCount == 3) {
                multiTouchListener.onThreeFingerTap(motionEvent.getX(), motionEvent.getY());
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        // Slots are cleared even when nothing fired, so each gesture starts from an empty state.
        for (int n = 0; n < 3; ++n) {
            TouchPointer touchPointer = pointers[n];
            touchPointer.pointerId = -1;
            touchPointer.upTime = -1L;
        }
        this.activePointers = 0;
        return handled;
    }

    public final boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            int actionMasked = motionEvent.getActionMasked();
            TouchPointer[] pointers = this.pointers;
            switch (actionMasked) {
                // A new gesture always takes slot 0 and sets the count to 1.
                case MotionEvent.ACTION_DOWN: {
                    this.activePointers = 1;
                    TouchPointer touchPointer = pointers[0];
                    touchPointer.pointerId = motionEvent.getPointerId(0);
                    touchPointer.downX = motionEvent.getX();
                    touchPointer.downY = motionEvent.getY();
                    touchPointer.downTime = Clock.now();
                    touchPointer.withinSlop = true;
                    break;
                }
                case MotionEvent.ACTION_UP:
                    return this.resolveTap(motionEvent, false);
                case MotionEvent.ACTION_MOVE: {
                    int actionIndex = motionEvent.getActionIndex();
                    int pointerId = motionEvent.getPointerId(actionIndex);
                    for (int n = 0; n < 3; ++n) {
                        TouchPointer touchPointer = pointers[n];
                        if (touchPointer.pointerId == pointerId) {
                            float x = motionEvent.getX(actionIndex);
                            float y = motionEvent.getY(actionIndex);
                            float slop = this.slop;
                            // Once a finger strays slop or more on either axis it stays excluded
                            // until its slot is refilled by a down event.
                            if (Math.abs(x - touchPointer.downX) >= slop || Math.abs(y - touchPointer.downY) >= slop) {
                                touchPointer.withinSlop = false;
                            }
                            return false;
                        }
                    }
                    return false;
                }
                case MotionEvent.ACTION_CANCEL:
                    return this.resolveTap(motionEvent, true);
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // When all three slots are taken no free slot is found, so a further finger is
                    // ignored.
                    if (this.activePointers <= 3) {
                        for (int n = 0; n < 3; ++n) {
                            TouchPointer touchPointer = pointers[n];
                            if (touchPointer.pointerId < 0) {
                                int actionIndex = motionEvent.getActionIndex();
                                touchPointer.pointerId = motionEvent.getPointerId(actionIndex);
                                touchPointer.downX = motionEvent.getX(actionIndex);
                                touchPointer.downY = motionEvent.getY(actionIndex);
                                touchPointer.downTime = Clock.now();
                                touchPointer.withinSlop = true;
                                ++this.activePointers;
                                return false;
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    int actionIndex = motionEvent.getActionIndex();
                    int pointerId = motionEvent.getPointerId(actionIndex);
                    for (int n = 0; n < 3; ++n) {
                        TouchPointer touchPointer = pointers[n];
                        if (touchPointer.pointerId == pointerId) {
                            // Lifting frees the slot but keeps its up time and position for
                            // resolveTap.
                            touchPointer.upTime = Clock.now();
                            touchPointer.upX = motionEvent.getX(actionIndex);
                            touchPointer.upY = motionEvent.getY(actionIndex);
                            touchPointer.pointerId = -1;
                            --this.activePointers;
                            return false;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception exception) {
            // Any exception while reading the event is swallowed and reported as unhandled.
            return false;
        }
        // Only ACTION_UP and ACTION_CANCEL can return true, through resolveTap.
        return false;
    }
}
