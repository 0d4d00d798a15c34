/*
 * Draws one of two bitmaps at the left edge: flippedBitmap when flipped is set and normalBitmap
 * otherwise, with nothing drawn if that bitmap is null. The vertical offset is recomputed on every
 * draw from the controller's header, title and banner views. The view measures itself from
 * flippedBitmap's size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The metronome's pendulum display (MetronomeOverlay display mode 2): one of two bitmaps, the
 * pendulum to one side or the other (flipped swaps it on each beat), drawn below the reader's
 * header or title bar.
 */
public final class OverlayBitmapView extends View {
    public Paint paint;
    public Bitmap flippedBitmap;
    public Bitmap normalBitmap;
    public ReaderToolbar overlayController;
    public boolean flipped;

    public OverlayBitmapView(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int titleBarOffset;

        super.onDraw(canvas);

        // Created on the first draw and reused afterwards, so drawing allocates the paint only
        // once.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        // The offset is the header height if the header is visible, else the title height if
        // AppSettings.alwaysShowTitleBar is set, else 0; for example, a hidden header, a 48 px
        // title and a shown 30 px banner give y = 78.
        if (overlayController != null && overlayController.headerView.getVisibility() == View.VISIBLE) {
            titleBarOffset = overlayController.headerView.getHeight();
        } else if (overlayController != null && AppSettings.alwaysShowTitleBar) {
            titleBarOffset = overlayController.titleView.getHeight();
        } else {
            titleBarOffset = 0;
        }
        if (overlayController != null) {
            NextUpBanner aScroller = overlayController.autoScroller;
            // When the next-up banner is shown, its height pushes the bitmap further down.
            if (aScroller != null && aScroller.shown) {
                titleBarOffset += aScroller.layout.getHeight();
            }
        }
        if (flipped) {
            if (flippedBitmap != null) {
                canvas.drawBitmap(flippedBitmap, 0, titleBarOffset, paint);
            }
        } else if (normalBitmap != null) {
            canvas.drawBitmap(normalBitmap, 0, titleBarOffset, paint);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // flippedBitmap is read without a null check, so it must be set before layout; its size is
        // the result whenever the spec leaves room.
        int width = flippedBitmap.getWidth();
        int height = flippedBitmap.getHeight();

        final int swidthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int swidth = MeasureSpec.getSize(widthMeasureSpec);
        final int sheightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int sheight = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY takes the spec size, AT_MOST caps the bitmap size (a 200 px bitmap under AT_MOST
        // 150 gives 150), and UNSPECIFIED keeps the bitmap size.
        if (swidthMode == MeasureSpec.EXACTLY) {
            width = swidth;
        } else if (swidthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, swidth);
        }

        if (sheightMode == MeasureSpec.EXACTLY) {
            height = sheight;
        } else if (sheightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, sheight);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Only stores the controller; no invalidate follows, so new offsets take effect on the next
     * draw.
     */
    public void setOverlayController(ReaderToolbar controller) {
        overlayController = controller;
    }
}
