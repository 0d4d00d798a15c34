/*
 * Wraps the pixel scan so callers always get a usable crop rectangle: a page with no content falls
 * back to the whole page instead of an empty one.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Finds the part of a rendered page that holds content, through BitmapUtils.findContentBounds:
 * the smallest rectangle around the pixels that are not (near) white, grown by padding and kept
 * inside the page.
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
        // The near-white mode needs both the caller's request and the global
        // AppFlags.aggressivelyCrop; if either is false, the strict 254 threshold is used.
        Rect bounds = BitmapUtils.findContentBounds(bitmap, padding, aggressive && AppFlags.aggressivelyCrop);
        return bounds.isEmpty() ? new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()) : bounds;
    }
}
