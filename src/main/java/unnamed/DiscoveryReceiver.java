/*
 * Broadcast receiver with two modes chosen by kind: kind 1 routes to the library sync controller
 * and any other kind to the audio controller, and each constructor fills only its own mode's
 * controller. In both modes only ACTION_FOUND and DISCOVERY_FINISHED are handled; a found intent
 * with no device extra is ignored, and the end of discovery is passed to the owning controller.
 * The audio mode records each device once, reports it to the listener if one is set, and starts at
 * most one automatic connection per connection object.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Bluetooth discovery results for the sync controller. A found device is offered to the listener
 * as a group; the group remembered for "connect using last" is joined as soon as it is found.
 */
public final class DiscoveryReceiver extends BroadcastReceiver {
    public final AudioController controller;
    public final int kind;

    public DiscoveryReceiver(AudioController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    // Kind 1: discovery for the library sync screen
    public BluetoothDiscoveryController syncController;

    public DiscoveryReceiver(BluetoothDiscoveryController syncController, int kind) {
        this.controller = null;
        this.syncController = syncController;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.kind == 1) {
            onSyncDiscovery(action, intent);
            return;
        }
        AudioController controller = this.controller;
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // discoveredDevices and the auto-connect state live on the BluetoothSyncConnection, so
            // with any other connection type found devices are dropped.
            if (device == null || !(controller.connection instanceof BluetoothSyncConnection)) {
                return;
            }
            BluetoothSyncConnection connection = (BluetoothSyncConnection) controller.connection;
            if (connection.discoveredDevices.contains(device)) {
                return;
            }
            connection.discoveredDevices.add(device);
            // A device with no name falls back to its address, and that address is then what is
            // compared with targetName.
            String name = device.getName() != null ? device.getName() : device.getAddress();
            DeviceInfo info = new DeviceInfo(name, device.getAddress(), device.getAddress(), false, 0, "", true, false,
                    false, 1);
            info.bluetoothDevice = device;
            if (controller.listener != null) {
                controller.listener.onDeviceFound(info);
            }
            if (!connection.autoConnectStarted && name.equals(connection.targetName)) {
                // The flag is set before connectTo so a later device with the same name is not
                // connected as well.
                connection.autoConnectStarted = true;
                controller.connectTo(info);
            }
        } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
            controller.onDiscoveryFinished();
        }
    }

    // A device found for the library sync joins the session's list; the end of discovery clears the screen's discovery state
    private void onSyncDiscovery(String action, Intent intent) {
        BluetoothDiscoveryController owner = this.syncController;
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Here found devices need a BluetoothOutput session; there is no duplicate check, so
            // each report adds a new SyncDevice.
            if (device == null || !(owner.syncSession instanceof BluetoothOutput)) {
                return;
            }
            SyncDevice found = new SyncDevice(device);
            ((BluetoothOutput) owner.syncSession).pendingDevices.add(found);
            // The UI task runs at once inside onReceive instead of being posted.
            new SyncToDeviceUiTask(owner, found).run();
        } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
            owner.hideSyncing();
        }
    }
}
