package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
}
