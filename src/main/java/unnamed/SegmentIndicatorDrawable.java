/*
 * Draws a progress indicator made of colored segments kept in keyHandler, plus the track that
 * shows around and between them. setVisibleInternal resets the segment animation when the drawable
 * is not running and starts it when the drawable is made visible with animation. draw lets the
 * renderer adjust the canvas for the show and hide animations, then draws the track. It then fills
 * each segment in list order, adding the track piece before it.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.provider.Settings;

import java.util.ArrayList;

/**
 * Draws the indicator segments of a progress bar and the track between them.
 */
public final class SegmentIndicatorDrawable extends SpinDrawable {

    public Renderer renderer;
    public KeyHandler keyHandler;

    public SegmentIndicatorDrawable(Context context, IndicatorSpec spec) {
        super(context, spec);
    }

    @Override
    public final boolean setVisibleInternal(boolean visible, boolean restart, boolean animate) {
        boolean changed = super.setVisibleInternal(visible, restart, animate);
        if (this.durationScaleProvider != null) {
            Settings.Global.getFloat(this.context.getContentResolver(), "animator_duration_scale", 1.0F);
        }

        // This runs after the superclass has applied the visibility change, so isRunning reflects
        // the new state.
        if (!this.isRunning()) {
            this.keyHandler.resetAnimation();
        }

        if (visible && animate) {
            this.keyHandler.startAnimation();
        }

        return changed;
    }

    @Override
    public final int getIntrinsicHeight() {
        Renderer current = this.renderer;
        return current.getPreferredHeight();
    }

    @Override
    public final int getIntrinsicWidth() {
        // -1 tells Android the drawable has no intrinsic width and takes whatever width it is
        // given.
        return -1;
    }

    @Override
    public final void draw(Canvas canvas) {
        // getClipBounds returns false when the clip is empty, so nothing is drawn when it would
        // all be clipped away.
        if (this.getBounds().isEmpty() || !this.isVisible() || !canvas.getClipBounds(this.clipBounds)) {
            return;
        }

        if (this.durationScaleProvider != null) {
            Settings.Global.getFloat(this.context.getContentResolver(), "animator_duration_scale", 1.0F);
        }

        // Paired with the restore at the end, so the transforms from adjustCanvas do not leak to
        // the caller's canvas.
        canvas.save();
        BaseRenderer baseRenderer = this.renderer;
        Rect bounds = this.getBounds();
        float fraction = this.getAnimatedFraction();
        ValueAnimator showAnimator = this.showAnimator;
        boolean showing = showAnimator != null && showAnimator.isRunning();
        ValueAnimator hideAnimator = this.hideAnimator;
        // The renderer receives the animated fraction and whether the show or hide animator is
        // running.
        baseRenderer.adjustCanvas(canvas, bounds, fraction, showing, hideAnimator != null && hideAnimator.isRunning());

        IndicatorSpec spec = this.spec;
        int gapSize = spec.gapSize;
        int alpha = this.totalAlpha;
        boolean hasSpec = spec instanceof IndicatorSpec;
        // without gaps the whole track is drawn in one pass
        boolean fullTrack = hasSpec && gapSize == 0 && !spec.hasGaps(false);
        Paint paint = this.paint;
        if (fullTrack) {
            this.renderer.drawTrack(canvas, paint, 0.0F, 1.0F, spec.trackColor, alpha, 0);
        } else if (hasSpec) {
            // Otherwise the track runs from 0 to the first segment's start and from the last
            // segment's end to 1, and the loop adds the inner pieces. This needs at least one
            // segment, since get(0) throws on an empty list.
            Segment first = (Segment) ((ArrayList) keyHandler.segments).get(0);
            Segment last = (Segment) ListUtils.getFromEnd((ArrayList) keyHandler.segments, 1);
            Renderer current = this.renderer;
            if (current != null) {
                current.drawTrack(canvas, paint, 0.0F, first.start, spec.trackColor, alpha, gapSize);
                this.renderer.drawTrack(canvas, paint, last.end, 1.0F, spec.trackColor, alpha, gapSize);
            } else {
                canvas.save();
                canvas.rotate(0.0F);
                this.renderer.drawTrack(canvas, paint, last.end, first.start + 1.0F, spec.trackColor, alpha, gapSize);
                canvas.restore();
            }
        }

        // Segments are filled in list order, so later ones paint over earlier ones where they
        // overlap.
        for (int i = 0; i < ((ArrayList) this.keyHandler.segments).size(); i++) {
            Segment segment = (Segment) ((ArrayList) this.keyHandler.segments).get(i);
            segment.phase = getPhase();
            Renderer current = this.renderer;
            int segmentAlpha = this.totalAlpha;
            // Each segment color takes the drawable's overall alpha.
            int color = ColorUtil.withAlpha(segment.color, segmentAlpha);
            // The renderer is shared by all segments, so its offset is set again before each fill.
            current.segmentOffset = segment.offset;
            current.fillSegment(canvas, paint, segment.start, segment.end, color, segment.cornerSize, segment.cornerSize, segment.thickness, segment.phase, true);
            // track between the previous segment and this one
            if (i > 0 && !fullTrack && hasSpec) {
                Segment previous = (Segment) ((ArrayList) keyHandler.segments).get(i - 1);
                // For example, if the previous segment ends at 0.4 and this one starts at 0.5, the
                // track is drawn over 0.4 to 0.5.
                this.renderer.drawTrack(canvas, paint, previous.end, segment.start, spec.trackColor, alpha, gapSize);
            }
        }

        canvas.restore();
    }
}
