/*
 * Dispatches on kind. Kind 0 switches the sync screen's UI callback to idle and returns; every
 * other kind runs the BluetoothOutput read loop on the calling thread until readLoop returns.
 */
package unnamed;

/**
 * Kind 0 (UI thread): the session was stopped, the sync screen goes back to idle. Kinds 1 and 2
 * (own thread): the read loop of a connection accepted from (1) or opened to (2) another device.
 */
public final class SessionTask implements Runnable {
    public final BluetoothOutput output;
    public final int kind;

    public SessionTask(BluetoothOutput output, int kind) {
        this.output = output;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            output.uiCallback.showIdle();
            return;
        }
        output.readLoop();
    }
}
