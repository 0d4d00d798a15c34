/*
 * When run, one send method of the connection is picked by kind.
 */
package unnamed;

/**
 * Sends a message without fields off the UI thread: 0 idle, 1 next page and 2 previous page (from a
 * follower), 3 reset.
 */
public final class ConnectionRunnable implements Runnable {
    public final BaseSyncConnection connection;
    public final int kind;

    public ConnectionRunnable(BaseSyncConnection connection, int kind) {
        this.connection = connection;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                connection.sendIdle();
                return;
            case 1:
                connection.sendModeAllWithFirstFlag();
                return;
            case 2:
                connection.sendModeAllWithSecondFlag();
                return;
            // Any kind other than 0, 1 or 2 sends a reset, not only kind 3.
            default:
                connection.sendReset();
        }
    }
}
