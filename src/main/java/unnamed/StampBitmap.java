package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * One stamp image file (path) with the bitmaps decoded from it, kept by requested size (the scale
 * relative to size 12 times 1000), so a stamp at one size is decoded once.
 */
public final class StampBitmap {
    public String path;
    public SparseArray<Bitmap> scaledBitmaps;

    /** Null when there is no context or the file cannot be decoded. */
    public final Bitmap getBitmap(Context context, int size) {
        Bitmap bitmap = scaledBitmaps.get(size);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        if (context == null) {
            return null;
        }
        bitmap = ClosureTask.instance.loadBitmap(path, size / 1000.0F);
        if (bitmap != null) {
            scaledBitmaps.put(size, bitmap);
        }
        return bitmap;
    }
}
