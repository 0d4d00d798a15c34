/*
 * Outlines the view's edges with a stroked rectangle on each beat and fades the view from opaque
 * to transparent over the beat's duration. showBeat records the beat and restarts the animation,
 * and onDraw asks the MetronomeListener whether that beat is accented to choose the stroke width.
 * The paint is built in the constructor, so setColor takes effect on the next draw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Metronome display that flashes a ring around the whole page on each beat and fades it over the
 * beat; the accented beat draws a thicker ring.
 */
public final class TempoRingView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int currentBeat;
    public MetronomeListener firstBeatProvider;

    public TempoRingView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF0000FF);
    }

    public void setFirstBeatProvider(MetronomeListener provider) {
        this.firstBeatProvider = provider;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void showBeat(int position, long duration) {
        currentBeat = position;
        clearAnimation();
        AlphaAnimation fade = new AlphaAnimation(1.0F, 0.0F);
        // At least 1 ms; fill-after keeps the ring hidden once faded until the next beat restarts
        // it.
        fade.setDuration(Math.max(duration, 1L));
        fade.setFillAfter(true);
        invalidate();
        startAnimation(fade);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        boolean accented = firstBeatProvider != null && firstBeatProvider.isAccented(currentBeat);
        // 16 dp for an accented beat and 8 dp otherwise, so at density 2 the stroke is 32 or 16
        // pixels.
        float width = (accented ? 16.0F : 8.0F) * density;
        paint.setStrokeWidth(width);
        // A stroke is centered on its path, so insetting by half its width keeps the whole ring
        // inside the view.
        float half = width / 2.0F;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
    }
}
