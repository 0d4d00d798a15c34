/*
 * A Runnable that shows the manager's box for kind 0 and hides it for kind 3; any other kind does
 * nothing when run.
 */
package unnamed;

/**
 * Press and release hooks of the quick action box. Kind 0 (press) shows the box, kind 3
 * (release) hides it again.
 */
public final class OverlayCallback implements Runnable {
    public final OverlayManager manager;
    public final int kind;

    public OverlayCallback(OverlayManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            manager.setVisible(true);
        } else if (kind == 3) {
            manager.setVisible(false);
        }
    }
}
