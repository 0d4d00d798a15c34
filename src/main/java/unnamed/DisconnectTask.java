/*
 * Runnable that ignores its kind and always does the same two steps; any exception from
 * writeCommand is swallowed so the disconnect still runs, with false and the userInitiated flag it
 * was built with.
 */
package unnamed;

// Kind 0: tells the other device the session ends (999), then closes the connection
public final class DisconnectTask implements Runnable {
    public final int kind;
    public final BluetoothOutput output;
    public final boolean userInitiated;

    public DisconnectTask(int kind, BluetoothOutput output, boolean userInitiated) {
        this.kind = kind;
        this.output = output;
        this.userInitiated = userInitiated;
    }

    @Override
    public final void run() {
        try {
            output.writeCommand(999);
        } catch (Exception e) {
        }
        output.disconnect(false, userInitiated);
    }
}
