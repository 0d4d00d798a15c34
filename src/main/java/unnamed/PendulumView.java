package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Metronome display of a pendulum that swings to the other side on each beat (flipped tells the
 * side). It draws the left or right picture, or a line when the pictures could not be loaded.
 */
public final class PendulumView extends View {
    public Paint paint;
    public boolean flipped;
    public Bitmap leftBitmap;
    public Bitmap rightBitmap;

    public PendulumView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Bitmap bitmap = leftBitmap;
        int width = bitmap != null && bitmap.getHeight() > 0 ? bitmap.getWidth() * height / bitmap.getHeight() : height / 2;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setColor(0xFF404040);
            paint.setStrokeWidth(4.0F * getResources().getDisplayMetrics().density);
        }
        Bitmap bitmap = flipped ? rightBitmap : leftBitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, new android.graphics.Rect(0, 0, getWidth(), getHeight()), paint);
        } else {
            float bottomX = getWidth() / 2.0F;
            float topX = flipped ? getWidth() : 0.0F;
            canvas.drawLine(bottomX, getHeight(), topX, 0.0F, paint);
        }
    }
}
