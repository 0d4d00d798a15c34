/*
 * Stores the value, the flag and the target connection so the send can run later. Kind 0 calls
 * sendPlayState, and every other kind falls through to sendModeFlagged.
 */
package unnamed;

// Sends a value and a flag off the UI thread: 0 play state, 1 a follower's page request
public final class PlayStateRunnable implements Runnable {
    public final int value;
    public final int kind;
    public final BaseSyncConnection connection;
    public final boolean flag;

    public PlayStateRunnable(int value, int kind, BaseSyncConnection connection, boolean flag) {
        this.value = value;
        this.kind = kind;
        this.connection = connection;
        this.flag = flag;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            connection.sendPlayState(value, flag);
        } else {
            connection.sendModeFlagged(value, flag);
        }
    }
}
