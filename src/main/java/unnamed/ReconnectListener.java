/*
 * Callbacks for discovery, connection and reconnection progress, plus per-device and per-client
 * events. Implementers get a DeviceInfo for device changes and a Client for client additions and
 * removals.
 */
package unnamed;

// What the sync controller tells the screen that shows the group (connect dialog or reconnect panel)
public interface ReconnectListener {
    void onDiscoveryStarted();

    void onDiscoveryFinished();

    void onLocationRequired();

    void onConnectFailed();

    void onConnectDeclined();

    void onReconnecting();

    void onReconnected();

    void onConnectStarted();

    void onDeviceFound(DeviceInfo device);

    void onDeviceLost(DeviceInfo device);

    void onDeviceDisconnected(DeviceInfo device);

    void onConnectionLost(DeviceInfo device);

    void onDeviceConnected(DeviceInfo device, boolean notify);

    void onClientAdded(Client client);

    void onClientRemoved(Client client);
}
