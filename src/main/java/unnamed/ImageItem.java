/*
 * Places a bitmap at a point on the page; its width and height are the bitmap's own pixel size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/** An image of a line placed on the page, its top left corner at (x, y). */
public class ImageItem extends PositionedItem {
    public final Bitmap bitmap;

    public ImageItem(ImageSegment segment, Bitmap bitmap, float x, float y, Paint paint) {
        super(segment, x, y, paint);
        this.bitmap = bitmap;
    }

    @Override
    public PositionedItem clone() {
        // The clone shares the bitmap and copies the margin and baseline shift, which the
        // constructor leaves unset.
        ImageItem copy = new ImageItem((ImageSegment) segment, bitmap, x, y, paint);
        copy.margin = margin;
        copy.baselineShift = baselineShift;
        return copy;
    }

    @Override
    public float getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public float getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas, float top, float bottom) {
        // Draws the bitmap unscaled, at its own size, and with no paint, so the item's paint has
        // no effect on it.
        canvas.drawBitmap(bitmap, x, y, null);
    }
}
