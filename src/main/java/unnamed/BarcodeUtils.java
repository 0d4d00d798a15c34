/*
 * Holds static lookup tables that map barcode codes to format and value-type constants, and builds
 * scanner options from a format bit mask. Format codes are single bits from 1 to 4096, so one int
 * can combine several of them; value types run from 0 to 12, and -1 marks an unknown format.
 * buildOptions turns ScannerOptions.formats into a list of SupportedFormat values wrapped in
 * BarcodeOptionsInfo. isModuleAvailable checks once whether the on-device barcode module is
 * installed and keeps the answer for later calls.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public abstract class BarcodeUtils {
    /**
     * Keyed by single-bit format code, plus -1 for an unknown format.
     */
    public static final SparseArray barcodeFormats = new SparseArray<>();
    /**
     * Keyed by value type code, 0 through 12.
     */
    public static final SparseArray barcodeValueTypes = new SparseArray<>();
    /**
     * Null until isModuleAvailable first runs, then holds its Boolean result.
     */
    public static final AtomicReference moduleAvailableCache = new AtomicReference<>();
    /**
     * Uses the same bit codes as barcodeFormats but has no -1 entry; buildOptions reads only this
     * map.
     */
    public static final HashMap formatsByCode;

    static {
        barcodeFormats.put(-1, FormatCode.FORMAT_UNKNOWN);
        barcodeFormats.put(1, FormatCode.FORMAT_CODE_128);
        barcodeFormats.put(2, FormatCode.FORMAT_CODE_39);
        barcodeFormats.put(4, FormatCode.FORMAT_CODE_93);
        barcodeFormats.put(8, FormatCode.FORMAT_CODABAR);
        barcodeFormats.put(16, FormatCode.FORMAT_DATA_MATRIX);
        barcodeFormats.put(32, FormatCode.FORMAT_EAN_13);
        barcodeFormats.put(64, FormatCode.FORMAT_EAN_8);
        barcodeFormats.put(128, FormatCode.FORMAT_ITF);
        barcodeFormats.put(256, FormatCode.FORMAT_QR_CODE);
        barcodeFormats.put(512, FormatCode.FORMAT_UPC_A);
        barcodeFormats.put(1024, FormatCode.FORMAT_UPC_E);
        barcodeFormats.put(2048, FormatCode.FORMAT_PDF417);
        barcodeFormats.put(4096, FormatCode.FORMAT_AZTEC);
        barcodeValueTypes.put(0, ValueTypeCode.TYPE_UNKNOWN);
        barcodeValueTypes.put(1, ValueTypeCode.TYPE_CONTACT_INFO);
        barcodeValueTypes.put(2, ValueTypeCode.TYPE_EMAIL);
        barcodeValueTypes.put(3, ValueTypeCode.TYPE_ISBN);
        barcodeValueTypes.put(4, ValueTypeCode.TYPE_PHONE);
        barcodeValueTypes.put(5, ValueTypeCode.TYPE_PRODUCT);
        barcodeValueTypes.put(6, ValueTypeCode.TYPE_SMS);
        barcodeValueTypes.put(7, ValueTypeCode.TYPE_TEXT);
        barcodeValueTypes.put(8, ValueTypeCode.TYPE_URL);
        barcodeValueTypes.put(9, ValueTypeCode.TYPE_WIFI);
        barcodeValueTypes.put(10, ValueTypeCode.TYPE_GEO);
        barcodeValueTypes.put(11, ValueTypeCode.TYPE_CALENDAR_EVENT);
        barcodeValueTypes.put(12, ValueTypeCode.TYPE_DRIVER_LICENSE);
        formatsByCode = new HashMap<>();
        formatsByCode.put(1, SupportedFormat.CODE_128);
        formatsByCode.put(2, SupportedFormat.CODE_39);
        formatsByCode.put(4, SupportedFormat.CODE_93);
        formatsByCode.put(8, SupportedFormat.CODABAR);
        formatsByCode.put(16, SupportedFormat.DATA_MATRIX);
        formatsByCode.put(32, SupportedFormat.EAN_13);
        formatsByCode.put(64, SupportedFormat.EAN_8);
        formatsByCode.put(128, SupportedFormat.ITF);
        formatsByCode.put(256, SupportedFormat.QR_CODE);
        formatsByCode.put(512, SupportedFormat.UPC_A);
        formatsByCode.put(1024, SupportedFormat.UPC_E);
        formatsByCode.put(2048, SupportedFormat.PDF417);
        formatsByCode.put(4096, SupportedFormat.AZTEC);
    }

    /**
     * Example: formats 288 (256 | 32) keeps only QR_CODE and EAN_13. The order of the result
     * follows HashMap iteration, not the order of the codes.
     */
    public static BarcodeOptionsInfo buildOptions(final ScannerOptions options) {
        final int formats = options.formats;
        final ListBuilder builder = new ListBuilder();
        final HashMap formatsByCode = BarcodeUtils.formatsByCode;
        collect: {
            // A mask of 0 selects every supported format
            if (formats == 0) {
                final Collection values = formatsByCode.values();
                if (values != null) {
                    final int size = builder.size;
                    // Grows the builder once to hold every value before anything is added.
                    builder.ensureCapacity(values.size() + size);
                    // The fast path copies all values straight into the builder's array, moves its
                    // size to the returned end index, and skips the loop below.
                    if (values instanceof CopyableCollection) {
                        builder.size = ((CopyableCollection) values).copyInto((Object[]) builder.elements, builder.size);
                        break collect;
                    }
                }
                final Iterator iterator = values.iterator();
                while (iterator.hasNext()) {
                    builder.add(iterator.next());
                }
            }
            else {
                for (final Map.Entry entry : (Set<Map.Entry>) formatsByCode.entrySet()) {
                    // An entry is kept when its bit is set in the mask; bits in the mask that no
                    // entry has are ignored.
                    if ((((Integer) entry.getKey()).intValue() & formats) != 0) {
                        builder.add((SupportedFormat) entry.getValue());
                    }
                }
            }
        }
        // The built list goes into a TaskHolder, and BarcodeOptionsInfo is created from that
        // holder.
        final TaskHolder holder = new TaskHolder();
        holder.value = builder.build();
        return new BarcodeOptionsInfo(holder);
    }

    /**
     * Wraps the event in an EventSupplier and logs it under ON_DEVICE_BARCODE_LOAD.
     */
    public static void logOnDeviceLoad(final EventLogger logger, final BarcodeLoadEvent event) {
        logger.log(new EventSupplier(event), EventType.ON_DEVICE_BARCODE_LOAD);
    }

    /**
     * The first call looks up the local version of the named module and treats any version above 0
     * as available; later calls return the cached Boolean. There is no lock, so two first calls
     * can both do the lookup, and the value stored last stays.
     */
    public static boolean isModuleAvailable() {
        final AtomicReference moduleAvailableCache = BarcodeUtils.moduleAvailableCache;
        if (moduleAvailableCache.get() != null) {
            return (Boolean) moduleAvailableCache.get();
        }
        final Context context = SharedContext.getInstance().getContext();
        ImmutableObjectArray features = FeatureLists.barcodeFeatures;
        boolean available = false;
        if (ModuleVersions.getLocalVersion(context, "com.google.mlkit.dynamite.barcode") > 0) {
            available = true;
        }
        moduleAvailableCache.set(available);
        return available;
    }
}
