/*
 * BLE scan callback for the MIDI port manager. It opens each newly seen device address as a
 * Bluetooth MIDI device and records it in both the address-to-name and name-to-address maps. A
 * scan failure only clears the scanning flag.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.HashMap;

public final class BleScanCallback extends ScanCallback {
   public final MidiPortManager owner;

   public BleScanCallback(MidiPortManager owner) {
      this.owner = owner;
   }

   @Override
   public final void onScanFailed(int errorCode) {
      this.owner.scanning = false;
   }

   @Override
   public final void onScanResult(int callbackType, ScanResult result) {
      super.onScanResult(callbackType, result);
      BluetoothDevice device = result.getDevice();
      MidiPortManager manager = this.owner;
      HashMap keyToName = manager.keyToName;
      // Known addresses are skipped, so a device is not opened again after a successful open.
      if (!keyToName.containsKey(device.getAddress())) {
         try {
            manager.midiManager.openBluetoothDevice(device, manager, manager.handler);
            // The maps are updated only after openBluetoothDevice returns normally, so a failed
            // open leaves the device eligible on a later result.
            keyToName.put(device.getAddress(), device.getName());
            manager.nameToKey.put(device.getName(), device.getAddress());
         } catch (Exception e) {
         }
      }

   }
}
