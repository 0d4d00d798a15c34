/*
 * Builds USB device filters from the app's XML resource and tests devices against them.
 * loadFilters reads every usb-device element into an instance on each call. matches then checks a
 * device's vendor and product ids before scanning its interfaces. Any attribute left out of the
 * XML becomes -1, which matches everything, so a filter is only as narrow as the attributes it
 * names.
 */
package unnamed;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import com.quabevel.mobilesheetsfree.R;

import org.xmlpull.v1.XmlPullParser;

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

    // The filters MIDI devices are matched against: the app's USB device filter
    // (res/xml/device_filter.xml), one usb-device element each.
    public static List loadFilters(Context context) {
        ArrayList filters = new ArrayList();
        // try-with-resources closes the parser even when reading throws.
        try (XmlResourceParser parser = context.getResources().getXml(R.xml.device_filter)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    // Each missing attribute defaults to -1. An element with only vendor-id set
                    // therefore matches every product and interface of that vendor.
                    filters.add(new MidiPortFinder(parser.getAttributeIntValue(null, "vendor-id", -1),
                            parser.getAttributeIntValue(null, "product-id", -1),
                            parser.getAttributeIntValue(null, "class", -1),
                            parser.getAttributeIntValue(null, "subclass", -1)));
                }
            }
        } catch (Exception ignored) {
        }
        // Any parse or resource failure is swallowed, so the list holds whatever was read before
        // it, possibly nothing.
        return filters;
    }

    /**
     * Ids are checked first. A device then matches only if a single interface meets both the class
     * and the subclass condition, so the two cannot come from different interfaces. A device with
     * no interfaces never matches, even when all four fields are -1.
     */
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
