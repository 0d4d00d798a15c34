package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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

    /** Null when the file cannot be decoded. */
    public final Bitmap loadBitmap(String path, float scale) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || scale == 1.0f) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Stamp images by path (StampBitmap), each holding its bitmaps by requested size. */
    public final HashMap<String, StampBitmap> data = new HashMap<>();
    /** The application context the stamp images are decoded with. */
    public WeakReference<Context> ref;
}
