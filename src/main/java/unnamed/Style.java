// Library copy moved out whole (androidsvg SVG.Style, the style record of its SVG tree): no app file uses it; SVG files are read through the served com.caverock.androidsvg.SVG. Only SvgElement and the CSS role of CallbackHost named it.
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class Style implements Cloneable {
    /**
     * Starts at 0 for a Style made with new; only createDefault fills it.
     */
    public long flags = 0;
    /**
     * Final, so the map instance never changes; a clone shares this same map.
     */
    public final HashMap attributes = new HashMap();

    public String className;

    public Length stopColor;
    public Length floodColor;
    public Length solidColor;
    public Float solidOpacity;
    public Length stroke;

    public StaffImage paint;
    public Float opacity;
    public Float fillOpacity;
    public FillRule fillRule;
    public String fillUrl;
    public ColorValue fillPattern;

    public String strokeUrl;
    public ColorValue strokePattern;
    public Float strokeOpacity;
    public BaseState strokeWidth;
    public BaseState strokeOffset;
    public Float strokeWidthScale;
    public Length strokeColor;
    public LineCap strokeLineCap;
    public LineJoin strokeLineJoin;
    public Float strokeMiterLimit;
    public Float dashOffsetFactor;
    /**
     * clone copies this array, but the Length objects inside are shared with the original.
     */
    public Length[] strokeDashArray;
    public Boolean strokeEnabled;

    public String clipPathUrl;
    public FillRule clipRule;

    public String markerStart;

    public ArrayList transforms;
    public BaseState letterSpacing;
    public BaseState baselineShift;

    public Length fontColor;
    public Integer fontWeightValue;
    public FontStyle2 fontStretchValue;
    public FontStyleType fontStyle;
    public TextAnchor textAnchor;
    public Direction direction;
    public VectorEffect fontVariant;
    public OptimizeMode renderQuality;

    public String fontFamily;
    public BaseState fontSizeValue;

    public Boolean visible;
    public Boolean fillEnabled;

    /**
     * Fields not assigned here, such as className, paint and strokeOffset, keep their Java
     * defaults, and attributes stays empty.
     */
    public static Style createDefault() {
        Style style = new Style();
        // low 56 bits set
        style.flags = 0xFFFFFFFFFFFFFFL;

        style.fillUrl = null;
        style.fillOpacity = 1f;
        style.fillRule = FillRule.NonZero;

        style.strokeUrl = null;
        style.strokeOpacity = 1f;
        style.strokeColor = new Length(1f);
        style.strokeWidthScale = 1f;
        style.strokeLineCap = LineCap.Butt;
        style.strokeLineJoin = LineJoin.Miter;
        style.strokeMiterLimit = 4f;
        style.strokeDashArray = null;
        style.dashOffsetFactor = 1f;
        style.strokeEnabled = true;

        style.clipPathUrl = null;
        style.clipRule = FillRule.NonZero;

        style.markerStart = null;

        // fontColor gets a 12 pt Length.
        style.fontColor = new Length(12f, CssUnits.pt);
        style.transforms = null;
        style.baselineShift = null;
        style.fontFamily = null;
        style.fontSizeValue = null;
        // Weight 400 is the starting value.
        style.fontWeightValue = 400;
        style.fontStretchValue = FontStyle2.Normal;
        style.fontStyle = FontStyleType.None;
        style.direction = Direction.LTR;
        style.textAnchor = TextAnchor.Start;
        style.fontVariant = VectorEffect.None;
        // letterSpacing, strokePattern and strokeWidth all point to the same ColorValue.b
        // instance, here and in every other default Style.
        style.letterSpacing = ColorValue.b;

        style.opacity = 1f;
        style.strokePattern = ColorValue.b;
        style.renderQuality = OptimizeMode.auto;
        style.fillPattern = null;
        style.strokeWidth = ColorValue.b;
        style.solidColor = null;
        style.solidOpacity = 1f;
        style.floodColor = null;
        style.visible = true;
        style.fillEnabled = true;

        style.stroke = null;
        style.stopColor = new Length(0f);
        return style;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // super.clone() copies fields shallowly, so the clone shares attributes, transforms and
        // every other referenced object with the original; changing the clone's attributes map
        // changes the original's too.
        final Style clone = (Style) super.clone();
        // Only the dash array gets its own copy, so replacing its entries in the clone leaves the
        // original's array as it was.
        if (strokeDashArray != null) clone.strokeDashArray = strokeDashArray.clone();
        return clone;
    }
}
