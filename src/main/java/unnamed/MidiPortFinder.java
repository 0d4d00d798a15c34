package unnamed;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A USB device filter: a device matches when its vendor and product ids match (-1 matches any)
 * and one of its interfaces has the given class and subclass (-1 matches any).
 */
public final class MidiPortFinder {
    public final int vendorId;
    public final int productId;
    public final int interfaceClass;
    public final int interfaceSubclass;

    public MidiPortFinder(int vendorId, int productId, int interfaceClass, int interfaceSubclass) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.interfaceClass = interfaceClass;
        this.interfaceSubclass = interfaceSubclass;
    }

    // The filters MIDI devices are matched against: the USB audio class, MIDI streaming subclass.
    public static List loadFilters(Context context) {
        ArrayList filters = new ArrayList();
        filters.add(new MidiPortFinder(-1, -1, 1, 3));
        return filters;
    }

    public boolean matches(UsbDevice device) {
        if (vendorId != -1 && device.getVendorId() != vendorId) return false;
        if (productId != -1 && device.getProductId() != productId) return false;
        for (int i = 0, count = device.getInterfaceCount(); i < count; i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if ((interfaceClass == -1 || usbInterface.getInterfaceClass() == interfaceClass)
                    && (interfaceSubclass == -1 || usbInterface.getInterfaceSubclass() == interfaceSubclass)) {
                return true;
            }
        }
        return false;
    }
}
