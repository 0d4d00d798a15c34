/*
 * Holds the text annotation tool's state on top of ToolSettings: style flags, colors, border, line
 * spacing, the annotation being edited and the page scale. The constructor sets size 12, a filled
 * text paint and a stroked border paint. Other code reads and writes the public fields directly.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The text tool's settings: font, alignment, style, line spacing, a fill behind the text and an
 * optional border with its own color and width. The text paint's size is twice size.
 */
public final class TextSettings extends ToolSettings {
    public int fillColor;
    public int fontFamily;
    public int alignment;
    public int borderWidth = 2;
    public int borderColor = -16777216;
    public boolean hasBorder;
    public boolean autoSize;
    /**
     * A multiplier of the normal line spacing; the popup sets it from 0.5 upward in 0.05 steps.
     */
    public float lineSpacing = 1.0f;
    public boolean bold;
    public boolean italic;
    public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint fillPaint = new Paint();
    public Typeface typeface;
    public boolean underline;
    public boolean outlined;
    // The text annotation being edited with these settings, or null; creating is set while it is
    // a new one that is not on its page yet.
    public TextLabel activeAnnotation;
    public boolean creating;
    // Scale of the page the text is edited on: scale for the text size, scaleX and scaleY for
    // positions.
    public float scale = 1.0f;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;

    public TextSettings() {
        size = 12;
        // paint comes from ToolSettings; the text is filled while the border is only stroked.
        paint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /** The text tool's style, compared with and set from a favorite's variant. */
    public int style;
}
