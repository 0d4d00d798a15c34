/*
 * Custom View that stretches one bitmap to the page's measured size times scaleX and scaleY,
 * shifted right by offsetX. bind swaps in a new bitmap and page, and setScale changes the factors;
 * both invalidate so onDraw runs again. bind clears drawn and onDraw sets it after drawing, so
 * drawn tells whether the current bitmap has been painted yet.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

/**
 * The rendered picture of one page inside a PageView. The page's measured size (its PageData's
 * size) is drawn at scaleX by scaleY, from offsetX; the bitmap, rendered at any resolution, is
 * stretched onto that area. tiles hold a tall page rendered as vertical strips instead of one
 * bitmap. The owner sets topHalf/bottomHalf and maxHeight for split display and clips the halves
 * itself.
 */
public final class PageImage extends View {
    public PageData source;
    public PageData pendingSource;
    public Bitmap bitmap;
    public int width;
    public int height;
    public Bitmap[] tiles;
    public boolean tiled;
    public Matrix matrix;
    public float scaleX;
    public float scaleY;
    public float offsetX;
    public boolean topHalf;
    public boolean bottomHalf;
    public Paint paint;
    public boolean drawn;
    public float maxHeight;

    public PageImage(Context context) {
        super(context);
    }

    /**
     * Shows the bitmap rendered for the page; a null bitmap clears the picture.
     */
    public void bind(Bitmap bitmap, PageData data) {
        source = data;
        pendingSource = null;
        this.bitmap = bitmap;
        // The pixel size is cached here; a null bitmap gives 0 by 0, which onDraw treats as
        // nothing to draw.
        width = bitmap == null ? 0 : bitmap.getWidth();
        height = bitmap == null ? 0 : bitmap.getHeight();
        drawn = false;
        invalidate();
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Bitmap image = bitmap;
        // A recycled bitmap would make drawBitmap throw. source.size is needed because the drawn
        // size comes from the page's measured size, not from the bitmap's.
        if (image == null || image.isRecycled() || width <= 0 || height <= 0 || source == null || source.size == null) {
            return;
        }
        float drawWidth = source.size.x * scaleX;
        float drawHeight = source.size.y * scaleY;
        // Example: a page measured 600 by 800 at scale 1.5 by 1.5 is drawn 900 by 1200. A 450 by
        // 600 bitmap then gets a matrix scale of 2 by 2, and an 1800 by 2400 one gets 0.5 by 0.5.
        matrix.setScale(drawWidth / width, drawHeight / height);
        // postTranslate applies the shift after scaling, so offsetX is in view pixels, not bitmap
        // pixels.
        matrix.postTranslate(offsetX, 0.0f);
        canvas.drawBitmap(image, matrix, paint);
        drawn = true;
    }
}
