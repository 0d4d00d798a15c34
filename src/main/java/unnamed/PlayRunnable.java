/*
 * Holds a sync connection and a kind code. On run it calls the matching page method on the
 * connection; any other kind does nothing.
 */
package unnamed;

/**
 * A follower's page-turn request to the leader, run on the sync thread. Kind 1 asks for the next
 * page, kind 2 for the previous one.
 */
public final class PlayRunnable implements Runnable {
    public final BaseSyncConnection session;
    public final int kind;

    public PlayRunnable(BaseSyncConnection session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            session.nextPage();
        } else if (kind == 2) {
            session.previousPage();
        }
    }
}
