/*
 * Any kind other than 2 makes run do nothing; for kind 2 owner must be a StrokeTouchHandler, and
 * run only sets its flags and asks the score view to redraw.
 */
package unnamed;

/**
 * A delayed task on an owner, told apart by kind. Kind 2 is the annotation editor's long press:
 * a press held still with nothing selected stops scrolling and starts a selection box from the
 * down point.
 */
public final class LongPressRunnable implements Runnable {
    public final Object owner;
    public final int kind;

    public LongPressRunnable(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                StrokeTouchHandler handler = (StrokeTouchHandler) owner;
                handler.scrollingDrag = false;
                handler.longPressFired = true;
                handler.scoreView.invalidateAllChildViews();
                break;
            }
        }
    }
}
