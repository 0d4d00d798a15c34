/*
 * Draws a small sample of an annotation tool inside the view's bounds from the settings last given
 * to it. update replaces every setting at once and the single setters change one; each ends with
 * invalidate, so onDraw runs again with the new values. onDraw prepares one shared paint for
 * colour, opacity, stroke width, cap and dashes, then branches on type, and shapes go through
 * drawShape with that same paint. Stroke width, text size, border width and crescendo height are
 * all multiplied by the display density.
 */
package com.quabevel.mobilesheetspro.ui.annotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AnnotationData;
import unnamed.AnnotationEditor;

/**
 * Shows what the current tool will draw: a sample text, stroke, stamp or shape in the tool's
 * size, colours and opacity. type follows the annotation kinds (0 text, 1 pen, 2 highlighter, 3
 * stamp, 6 shape with subType 0 line, 1 rectangle, 2 ellipse, 3 arrow, 4 crescendo, 5
 * decrescendo).
 */
public class AnnotationPreview extends View {
    public AnnotationEditor editor;
    public int type;
    public int subType;
    public float size;
    public AnnotationData data;
    public int color;
    public int fillColor;
    /**
     * Starts fully opaque until update or setOpacity sets it.
     */
    public int opacity = 100;
    public boolean dashed;
    public boolean rounded;
    public int borderWidth;
    public int borderColor;
    public int fontIndex;
    public boolean bold;
    public boolean italic;
    /**
     * Opening of a crescendo or decrescendo, multiplied by density in drawShape.
     */
    public int height;
    /**
     * Multiplies the stroke width only; text size ignores it.
     */
    public float zoom = 1.0f;
    /** A stamp preview keeps its picture as it was set, without following later zoom changes. */
    public boolean staticPreview;
    /**
     * Reused for every draw and reset at its start; path likewise holds only the current pen
     * sample.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();

    public AnnotationPreview(Context context) {
        super(context);
    }

    public AnnotationPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces every setting in one call and asks for a single redraw.
     */
    public void update(int type, int subType, float size, AnnotationData data, int color, int fillColor, int opacity, boolean dashed, boolean rounded, int borderWidth, int borderColor, int fontIndex, boolean bold, boolean italic, int height, float zoom) {
        this.type = type;
        this.subType = subType;
        this.size = size;
        this.data = data;
        this.color = color;
        this.fillColor = fillColor;
        this.opacity = opacity;
        this.dashed = dashed;
        this.rounded = rounded;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.fontIndex = fontIndex;
        this.bold = bold;
        this.italic = italic;
        this.height = height;
        this.zoom = zoom;
        invalidate();
    }

    /**
     * Each setter changes one setting and invalidates, so the next frame shows it.
     */
    public void setSize(float size) {
        this.size = size;
        invalidate();
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setCrescendoHeight(int height) {
        this.height = height;
        invalidate();
    }

    public void setDashed(boolean dashed) {
        this.dashed = dashed;
        invalidate();
    }

    /** Opacity 0 to 100 as a paint alpha 0 to 255. */
    public int alpha() {
        // Truncates: 100 gives 255, 50 gives 127.5 and so 127, 0 gives 0.
        return (int) (opacity * 2.55f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float density = getResources().getDisplayMetrics().density;
        // Stroke width in pixels, never under 1: size 2, zoom 1.5 and density 2 give 6.
        float stroke = Math.max(1.0f, size * zoom * density);
        // reset also clears the anti-alias flag given in the constructor, so it is set again here.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setAlpha(alpha());
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        // Dashes are three strokes long with gaps of two, 18 and 12 pixels for a 6-pixel stroke; a
        // fresh effect is made on each draw.
        paint.setPathEffect(dashed ? new DashPathEffect(new float[]{stroke * 3, stroke * 2}, 0) : null);
        // Margin of a quarter of the shorter side, 25 pixels in a 200 by 100 view; samples stay
        // inside it.
        float m = Math.min(w, h) / 4;
        switch (type) {
            case 0: {
                // Text is filled and never dashed; its size uses density but not zoom.
                paint.setStyle(Paint.Style.FILL);
                paint.setPathEffect(null);
                paint.setTextSize(size * density);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0)));
                String sample = "Abc";
                float tw = paint.measureText(sample);
                Paint.FontMetrics fm = paint.getFontMetrics();
                float textHeight = fm.descent - fm.ascent;
                // Box around the centred sample, padded by 4 pixels on each side, shared by the
                // fill and the border.
                RectF box = new RectF((w - tw) / 2 - 4, (h - textHeight) / 2 - 4, (w + tw) / 2 + 4, (h + textHeight) / 2 + 4);
                // A fill colour of 0 draws no background; the fill takes the same alpha as the
                // text.
                if (fillColor != 0) {
                    Paint fill = new Paint();
                    fill.setColor(fillColor);
                    fill.setAlpha(alpha());
                    canvas.drawRect(box, fill);
                }
                if (borderWidth > 0) {
                    Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
                    border.setStyle(Paint.Style.STROKE);
                    border.setStrokeWidth(borderWidth * density);
                    border.setColor(borderColor);
                    canvas.drawRect(box, border);
                }
                // Ascent is negative, so subtracting half of ascent plus descent puts the text's
                // middle on the view's centre line.
                canvas.drawText(sample, (w - tw) / 2, h / 2 - (fm.ascent + fm.descent) / 2, paint);
                break;
            }
            case 1:
            case 2: {
                path.reset();
                // One S-shaped curve from the left margin to the right margin on the centre line,
                // its control points at the thirds pushed up and down by m.
                path.moveTo(m, h / 2);
                path.cubicTo(w / 3, h / 2 - m, w * 2 / 3, h / 2 + m, w - m, h / 2);
                canvas.drawPath(path, paint);
                break;
            }
            case 3: {
                // A stamp without data draws nothing.
                if (data != null) {
                    // The stamp is drawn with the origin moved to the view's centre; restore
                    // undoes the move for anything drawn later.
                    canvas.save();
                    canvas.translate(w / 2, h / 2);
                    data.draw(canvas, w, h);
                    canvas.restore();
                }
                break;
            }
            case 6:
                drawShape(canvas, w, h, m);
                break;
        }
    }

    public void drawShape(Canvas canvas, float w, float h, float m) {
        // Box inset by the margin on every side, for rectangles, ellipses and their fill.
        RectF box = new RectF(m, m, w - m, h - m);
        // Only rectangles and ellipses are filled, and the fill goes down first so the outline
        // lies over it.
        if (fillColor != 0 && (subType == 1 || subType == 2)) {
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setColor(fillColor);
            fill.setAlpha(alpha());
            if (subType == 1) {
                canvas.drawRect(box, fill);
            } else {
                canvas.drawOval(box, fill);
            }
        }
        // Half the opening in pixels: height 20 at density 2 gives 20, so the wide end spans 40.
        float half = height * getResources().getDisplayMetrics().density / 2;
        switch (subType) {
            case 0:
                canvas.drawLine(m, h / 2, w - m, h / 2, paint);
                break;
            case 1:
                canvas.drawRect(box, paint);
                break;
            case 2:
                canvas.drawOval(box, paint);
                break;
            case 3:
                canvas.drawLine(m, h / 2, w - m, h / 2, paint);
                // Arrow head: two strokes from the tip going back m/2 and m/2 up or down, each at
                // 45 degrees to the shaft.
                canvas.drawLine(w - m, h / 2, w - m - m / 2, h / 2 - m / 2, paint);
                canvas.drawLine(w - m, h / 2, w - m - m / 2, h / 2 + m / 2, paint);
                break;
            case 4:
                // Crescendo: both lines start at one point on the left and open to plus and minus
                // half on the right; decrescendo mirrors it.
                canvas.drawLine(m, h / 2, w - m, h / 2 - half, paint);
                canvas.drawLine(m, h / 2, w - m, h / 2 + half, paint);
                break;
            case 5:
                canvas.drawLine(m, h / 2 - half, w - m, h / 2, paint);
                canvas.drawLine(m, h / 2 + half, w - m, h / 2, paint);
                break;
        }
    }

    /** The stroke is drawn at one width, without pressure. */
    public boolean fixedWidth;
}
