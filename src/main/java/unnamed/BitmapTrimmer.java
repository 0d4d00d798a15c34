package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * Finds the part of a rendered page that holds content: the smallest rectangle around the pixels
 * that are not (near) white, grown by padding and kept inside the page.
 */
public final class BitmapTrimmer {
    private BitmapTrimmer() {
    }

    /**
     * The content bounds of bitmap in its pixels; a null or blank bitmap gives the whole bitmap
     * (or an empty rectangle without one). aggressive only takes light grey for white as well
     * when the editor's "crop aggressively" setting is on.
     */
    public static Rect findContentBounds(Bitmap bitmap, int padding, boolean aggressive) {
        if (bitmap == null) {
            return new Rect();
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A channel at or above the threshold counts as background.
        int threshold = aggressive && AppFlags.aggressivelyCrop ? 200 : 240;
        int[] row = new int[width];
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int pixel = row[x];
                boolean background = Color.alpha(pixel) == 0
                        || (Color.red(pixel) >= threshold && Color.green(pixel) >= threshold && Color.blue(pixel) >= threshold);
                if (!background) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        if (right < 0) {
            return new Rect(0, 0, width, height);
        }
        return new Rect(Math.max(0, left - padding), Math.max(0, top - padding),
                Math.min(width, right + 1 + padding), Math.min(height, bottom + 1 + padding));
    }
}
