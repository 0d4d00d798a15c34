/*
 * Reacts to each LE scan result by opening an auto-connecting GATT connection that reports to the
 * session's gattCallback. How connectGatt is called depends on the platform level and on the
 * current thread.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

/**
 * Connects GATT to any LE (2) or dual-mode (3) device found during a scan.
 */
public final class BleMidiScanCallback implements BluetoothAdapter.LeScanCallback {

    public final BleMidiSession session;

    public BleMidiScanCallback(BleMidiSession bleMidiSession) {
        this.session = bleMidiSession;
    }

    @Override
    public final void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        BluetoothDevice bluetoothDevice2 = bluetoothDevice;
        BleMidiSession bleMidiSession = this.session;
        Context context = bleMidiSession.context;
        // Type 1 (classic only) and other types are ignored.
        if (bluetoothDevice.getType() == 2 || bluetoothDevice2.getType() == 3) {
            // On API 27+ it uses the connectGatt overload with LE transport and PHY mask 1, and
            // callbacks go to the session's handler.
            if (SdkVersion.isAtLeast(27)) {
                bluetoothDevice2.connectGatt(bleMidiSession.context, true, bleMidiSession.gattCallback, BluetoothDevice.TRANSPORT_LE, 1, bleMidiSession.callbackHandler);
                return;
            }
            Context context2 = bleMidiSession.context;
            // Older APIs connect on the main thread: through the activity, directly if already on
            // it, or else posted to the handler.
            if (context2 instanceof Activity) {
                ((Activity) context2).runOnUiThread(new GattConnectRunnable(bleMidiSession, bluetoothDevice2, 0));
            } else {
                Thread currentThread = Thread.currentThread();
                // Compares threads to tell whether this callback is already running on the main
                // looper's thread.
                Thread thread = context.getMainLooper().getThread();
                int mode = 1;
                if (currentThread == thread) {
                    // autoConnect true lets the system connect once the device becomes available,
                    // instead of making one direct attempt.
                    bluetoothDevice2.connectGatt(context, true, bleMidiSession.gattCallback);
                    return;
                }
                Handler handler = bleMidiSession.handler;
                // GattConnectRunnable gets mode 1 here and 0 on the activity path.
                handler.post(new GattConnectRunnable(bleMidiSession, bluetoothDevice2, mode));
            }
        }
    }
}
