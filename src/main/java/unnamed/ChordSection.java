/*
 * Lays out chord diagrams in one horizontal row whose top left corner is (x, y). The row's height
 * is one diagram's height, as ChordDiagramRenderer.computeHeight gives it from settings. draw
 * shifts the canvas to each diagram's slot before asking that diagram's renderer to draw.
 * translate and setX move the row, and every edge is derived from x, y and rowHeight.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * A row of chord diagrams (ChordDiagramRenderer) at the foot of a text song page, starting at x
 * with its top at y, the diagrams set side by side with a small gap.
 */
public final class ChordSection implements LayoutBlock {
    public final ArrayList renderers;
    public float x;
    public float y;
    public final GraphRenderer settings;

    public ChordSection(ArrayList renderers, float x, float y, GraphRenderer settings) {
        this.renderers = renderers;
        this.x = x;
        this.y = y;
        this.settings = settings;
    }

    /** Height of the row: one diagram with its name. */
    public final float rowHeight() {
        return ChordDiagramRenderer.computeHeight(settings, settings.instrument, false, true);
    }

    @Override
    public final LayoutBlock clone() {
        // Only the list is new; the renderers and settings are shared with this section.
        return new ChordSection(new ArrayList(renderers), x, y, settings);
    }

    @Override
    public final float measureHeight(float minimum, float offset, Paint paint) {
        // Never less than minimum: a row of 120 with offset 10 measures 130, but with minimum 150
        // it measures 150.
        return Math.max(rowHeight() + offset, minimum);
    }

    @Override
    public final void draw(Canvas canvas, GraphRenderer renderer) {
        // The width and gap come from the renderer passed to draw, while the height comes from
        // settings.
        float width = ChordDiagramRenderer.computeWidth(renderer, renderer.instrument, false);
        // Slots are width + gap apart. With width 80 and scale 2 the gap is 20, so diagram 2
        // starts at x + 200.
        float gap = renderer.scale * 10.0F;
        for (int i = 0; i < renderers.size(); i++) {
            // save and restore undo each translate, so the offsets do not add up across diagrams.
            canvas.save();
            canvas.translate(x + i * (width + gap), y);
            ((ChordDiagramRenderer) renderers.get(i)).drawDiagram(canvas, renderer, true);
            canvas.restore();
        }
    }

    @Override
    public final float getX() {
        return x;
    }

    @Override
    public final void setX(float x) {
        this.x = x;
    }

    @Override
    public final float getY() {
        return y;
    }

    @Override
    public final float getAnchorY() {
        return y;
    }

    @Override
    public final void translate(float dx, float dy) {
        x += dx;
        y += dy;
    }

    @Override
    public final float getTop() {
        return y;
    }

    @Override
    public final float getBottom() {
        return y + rowHeight();
    }

    @Override
    public final boolean isFixed() {
        return false;
    }
}
