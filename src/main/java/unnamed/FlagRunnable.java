/*
 * Lets a boolean be sent through the sync connection from another thread, choosing the send method
 * by kind.
 */
package unnamed;

// Sends one flag off the UI thread: 0 song select, 1 the follower's flag, 2 state
public final class FlagRunnable implements Runnable {
    public final BaseSyncConnection connection;
    public final boolean flag;
    public final int kind;

    public FlagRunnable(BaseSyncConnection connection, boolean flag, int kind) {
        this.connection = connection;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                connection.sendScreenState(flag);
                return;
            case 1:
                connection.sendEnabledState(flag);
                return;
            // Any kind other than 0 or 1 sends the state flag.
            default:
                connection.sendStateFlag(flag);
        }
    }
}
