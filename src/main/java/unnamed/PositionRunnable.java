/*
 * Holds one pending send to a sync connection; run picks the send method by kind and passes first
 * and, where the method takes it, second.
 */
package unnamed;

// Sends numbers off the UI thread: 0 position, 1 index, 2 the volume level (first only)
public final class PositionRunnable implements Runnable {
    public final BaseSyncConnection connection;
    public final int first;
    public final int second;
    public final int kind;

    public PositionRunnable(BaseSyncConnection connection, int first, int second, int kind) {
        this.connection = connection;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                connection.sendPositionUpdate(first, second);
                return;
            case 1:
                connection.sendTrackUpdate(first, second);
                return;
            // Every kind other than 0 and 1 ends here and sends only first.
            default:
                connection.sendVolumeLevel(first);
        }
    }
}
