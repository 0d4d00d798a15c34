/*
 * Reads the controller's listener only when run and does nothing if none is set; kind 1 calls
 * onClientAdded and any other kind calls onClientRemoved.
 */
package unnamed;

// Tells the listener a follower joined (kind 1) or left (kind 0), on the UI thread
public final class ClientRunnable implements Runnable {
    public final AudioController controller;
    public final Client client;
    public final int kind;

    public ClientRunnable(AudioController controller, Client client, int kind) {
        this.controller = controller;
        this.client = client;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ReconnectListener listener = controller.listener;
        if (listener == null) {
            return;
        }
        if (kind == 1) {
            listener.onClientAdded(client);
        } else {
            listener.onClientRemoved(client);
        }
    }
}
