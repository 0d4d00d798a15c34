/*
 * A single shared instance holds one ScaledBitmapLoader per image path. init must run before
 * loadBitmap, because ref is only assigned there and loadBitmap dereferences it. Calling init
 * again keeps the existing instance and its cached loaders but replaces the stored application
 * context.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Loads the images of image annotations: the file at path, decoded and scaled by scale. One
 * instance serves the app; init makes it when the library loads, and releaseResources drops it.
 */
public final class ClosureTask {
    public static ClosureTask instance;

    public static void init(Context context) {
        if (instance == null) {
            instance = new ClosureTask();
        }
        instance.ref = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * The image at path scaled by scale, through its ScaledBitmapLoader in data (made on first
     * use, as the editor makes a stamp's); null when the file cannot be decoded.
     */
    public final Bitmap loadBitmap(String path, float scale) {
        ScaledBitmapLoader entry = data.get(path);
        if (entry == null) {
            entry = new ScaledBitmapLoader();
            entry.bitmapCache = new SparseArray();
            entry.resourcePath = path;
            data.put(path, entry);
        }
        // scale is passed as whole thousandths, so 0.5 becomes 500 and scales closer than 0.001
        // truncate to the same value; once the context is collected, ref.get() passes null.
        return entry.loadBitmap(ref.get(), (int) (scale * 1000.0F));
    }

    /** Stamp images by path (ScaledBitmapLoader), each holding its bitmaps by requested size. */
    public final HashMap<String, ScaledBitmapLoader> data = new HashMap<>();
    /** The application context the stamp images are decoded with. */
    public WeakReference<Context> ref;
}
