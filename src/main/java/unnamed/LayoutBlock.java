/*
 * Sets what callers need from any block: a copy through clone, a size through measureHeight,
 * drawing, position getters, and moves through setX or translate.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One placed block of a laid-out text song page (a row of text, a chord grid row, a bitmap):
 * it can be copied, measured, drawn and moved.
 */
public interface LayoutBlock {
    LayoutBlock clone();

    float measureHeight(float minimum, float offset, Paint paint);

    void draw(Canvas canvas, GraphRenderer renderer);

    float getX();

    float getY();

    float getAnchorY();

    void setX(float x);

    void translate(float x, float y);

    float getTop();

    float getBottom();

    boolean isFixed();
}
