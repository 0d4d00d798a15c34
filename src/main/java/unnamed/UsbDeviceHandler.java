/*
 * Handler callback that takes the UsbDevice in each message's obj and starts a DeviceScanTask for
 * it, built on a UsbDeviceWatcher in mode 0 or on a UsbDeviceMonitor otherwise; every message is
 * reported as handled.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;

public final class UsbDeviceHandler implements Handler.Callback {
   public final int mode;
   public final Object target;
   public UsbDeviceHandler(Object target, int mode) {
      this.mode = mode;
      this.target = target;
   }
   @Override
   public final boolean handleMessage(Message msg) {
      switch(this.mode) {
         case 0:
            UsbDeviceWatcher watcher = (UsbDeviceWatcher)this.target;
            (new DeviceScanTask(watcher)).execute(new UsbDevice[]{(UsbDevice)msg.obj});
            return true;
         default:
            UsbDeviceMonitor monitor = (UsbDeviceMonitor)this.target;
            (new DeviceScanTask(monitor)).execute(new UsbDevice[]{(UsbDevice)msg.obj});
            return true;
      }
   }
}
