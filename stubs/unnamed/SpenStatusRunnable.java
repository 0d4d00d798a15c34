// Stands in for the Samsung S Pen Remote SDK's connection-status callback (not served): it records the last status posted for the connector (0 connected, negative when disconnected).
package unnamed;

public final class SpenStatusRunnable implements Runnable {
    public static int lastStatus = -1;
    public final SPenRemoteConnector connector;
    public final int status;

    public SpenStatusRunnable(SPenRemoteConnector connector, int status) {
        this.connector = connector;
        this.status = status;
    }

    @Override
    public void run() {
        lastStatus = status;
    }
}
