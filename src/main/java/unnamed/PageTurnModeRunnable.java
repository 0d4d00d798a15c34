/*
 * Runs on the sync thread and sends the stored mode through the session's sendPosition; the kind
 * is held alongside it.
 */
package unnamed;

/** Sends the two-page turn mode to the connected devices, run on the sync thread. */
public final class PageTurnModeRunnable implements Runnable {
    public final BaseSyncConnection session;
    public final int mode;
    public final int kind;

    public PageTurnModeRunnable(BaseSyncConnection session, int mode, int kind) {
        this.session = session;
        this.mode = mode;
        this.kind = kind;
    }

    @Override
    public void run() {
        session.sendPosition(mode);
    }
}
