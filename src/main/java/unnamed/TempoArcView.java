/*
 * Draws one centered filled circle for the metronome's current beat and fades the whole view from
 * opaque to transparent with an AlphaAnimation started on each beat. showBeat stores the beat and
 * restarts the fade, and onDraw asks the MetronomeListener whether that beat is accented to choose
 * the full or reduced radius. The paint is only created on the first draw, so a color set before
 * then is stored and applied at that point.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;

/**
 * Metronome display that flashes a dot on each beat and lets it fade over the beat; the accented
 * beat gets a larger dot.
 */
public final class TempoArcView extends View {
    public AlphaAnimation fadeAnimation;
    public Paint paint;
    public float radius;
    public int currentBeat;
    public Interpolator interpolator;
    /**
     * Default ARGB color, copied into the paint when the paint is built.
     */
    public int color = 0xFF0000FF;
    public MetronomeListener firstBeatProvider;

    public TempoArcView(Context context) {
        super(context);
    }

    public void setFirstBeatProvider(MetronomeListener provider) {
        this.firstBeatProvider = provider;
    }

    public void setColor(int color) {
        this.color = color;
        if (paint != null) {
            paint.setColor(color);
        }
        invalidate();
    }

    /** Shows the beat at position of the measure and fades it out over duration ms. */
    public void showBeat(int position, long duration) {
        currentBeat = position;
        // Cancels the previous beat's fade so every beat starts fully opaque.
        clearAnimation();
        fadeAnimation = new AlphaAnimation(1.0F, 0.0F);
        // A zero or negative duration is raised to 1 ms.
        fadeAnimation.setDuration(Math.max(duration, 1L));
        if (interpolator != null) {
            fadeAnimation.setInterpolator(interpolator);
        }
        // Keeps the view transparent after the fade ends, until the next beat starts a new one.
        fadeAnimation.setFillAfter(true);
        invalidate();
        startAnimation(fadeAnimation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
        }
        boolean accented = firstBeatProvider != null && firstBeatProvider.isAccented(currentBeat);
        // An unaccented beat uses 70% of the radius, e.g. a radius of 20 gives 14.
        float r = accented ? radius : radius * 0.7F;
        // The radius is capped at half the smaller side, so on a 30 by 50 view a radius of 20 is
        // drawn as 15.
        canvas.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, Math.min(r, Math.min(getWidth(), getHeight()) / 2.0F), paint);
    }
}
