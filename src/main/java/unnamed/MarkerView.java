/*
 * Holds one marker's paint and pulse state; callers read and update alpha, animating and startTime
 * themselves.
 */
package unnamed;

import android.graphics.Paint;

/**
 * One link marker's drawing state: the paint it is filled with, the alpha it rests at, and
 * whether it is pulsing (animating, started at startTime) after a link was used.
 */
public final class MarkerView {
    public final Paint paint;
    public int alpha;
    public boolean animating;
    public long startTime;

    public MarkerView(int color, int alpha) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Filled, not stroked. The resting alpha is stored in its own field rather than applied to
        // the paint here.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        this.alpha = alpha;
    }
}
