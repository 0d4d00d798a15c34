/*
 * Holds one run of text with its own style, measures it and draws it with its decorations. Style
 * setters change fields and call invalidatePaint and resetMeasures. On the next measure or draw,
 * applyStyle copies the caller's default Paint into textPaint, adds typeface, size, features,
 * stretch, color and spacing, and clears dirty. The measure methods cache width and height until
 * the next reset. drawBackground and drawText both measure first, lift y by measureOffset and
 * place lines from scale and the cached bounds. Static tables map style keywords to enum values
 * and relative size keywords to scale factors.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/// <summary>
/// Represents a segment of text with uniform styling and position. Each segment can have their
/// own combination of fontFamily, fontWeight, fontStyle, textColor, etc.
/// </summary>
public class TextSegment
{
    /**
     * Multiplier for decoration sizes, line offsets and "pt" spacing; final, and emptyCopy passes
     * it on so every copy keeps it.
     */
    public final float scale;

    /**
     * Zero means no background; drawBackground draws nothing then.
     */
    public int backgroundColor;
    /**
     * Zero and 255 both mean the color is used as it is; any other value replaces the alpha of
     * backgroundColor.
     */
    public int backgroundAlpha;

    public boolean enabled;

    /**
     * Kept and copied here; the code in this class does not read it.
     */
    public String localeTag;

    public boolean overline;
    public int overlineColor;

    /**
     * Set together with needsTypefaceRebuild by invalidatePaint; applyStyle only rebuilds
     * textPaint while one of the two is set.
     */
    public boolean needsPaintRebuild;
    /**
     * True after the text constructor, setText or appendText; false after the text-less
     * constructor.
     */
    public boolean pending;

    /// <summary>
    /// Text content
    /// </summary>
    public String text;

    /**
     * Added to the vertical offset in measureOffset, so a larger value draws the segment higher;
     * set by applySize from "pt" or plain numbers.
     */
    public float extraSpacing;

    public String fontFamily;
    /**
     * Zero keeps the default paint's text size; setFontSize refuses values that are not positive.
     */
    public float fontSize;
    /**
     * Zero counts as unset; any other value multiplies the text size in applyStyle, and
     * isPlainText treats 0 and 1 alike.
     */
    public float sizeScale;
    public Typeface typeface;
    /**
     * In pixels; applyStyle divides it by the text size because Paint takes letter spacing in ems.
     * For example, 4 at text size 40 gives 0.1.
     */
    public float letterSpacing;
    public FontStretch fontStretch;
    public boolean needsTypefaceRebuild;
    public String fontFeatures;

    public boolean strikethrough;
    public Paint strikePaint;
    public int strikeColor;

    public FontWeight fontWeight = FontWeight.NotSet;
    /**
     * Used only while the weight maps to ordinal 4 in applyStyle; setFontWeight sets it back to 0,
     * so it must be assigned after that call.
     */
    public int numericWeight = 0;
    public FontStyle fontStyle = FontStyle.NotSet;
    public int color;
    /**
     * Zero and 255 leave colors unchanged when drawing; in applyStyle any positive value is
     * applied to color.
     */
    public int alpha; // 0-255
    public boolean visible;

    public UnderlineStyle underlineStyle;
    /**
     * When true, applyStyle turns off the paint's own underline flag so only the lines drawn by
     * drawText show.
     */
    public boolean decorationChanged = false;
    public int underlineColor;

    /**
     * Fraction of the text size added to the offset in measureOffset; applySize sets it from
     * percentages, so "50%" gives 0.5.
     */
    public float heightScale;

    public Paint backgroundPaint;
    public Paint underlinePaint;
    public Paint overlinePaint;
    /**
     * Stays null until applyStyle first rebuilds the paint; every user falls back to the default
     * paint while it is null.
     */
    public Paint textPaint;

    /**
     * Cache for getTransformedText; setText and appendText clear it.
     */
    public String transformedText;
    public TextTransform textTransform = TextTransform.None;

    /// <summary>
    /// Cached width. Calculated during measurement based on current Paint settings.
    /// Invalidated when text or style changes. Avoids redundant measureText calls during layout.
    /// </summary>
    public float cachedWidth = 0;

    /// <summary>
    /// Cached height. Calculated from the text bounds plus the space taken by decorations.
    /// Invalidated when text or style changes. Avoids redundant getTextBounds calls during layout.
    /// </summary>
    public float cachedHeight = 0;

    /// <summary>
    /// Cached text bounds. Calculated during measurement based on current Paint settings.
    /// Invalidated when text or style changes. Avoids redundant getTextBounds calls during layout.
    /// </summary>
    public float boundsLeft = 0;
    public float boundsTop = 0;

    public float boundsBottom = 0;

    /// <summary>
    /// Flag indicating if cache needs invalidation. Set when text or style changes, cleared after
    /// recalculation. Enables lazy evaluation pattern.
    /// </summary>
    public boolean dirty = true;

    /// <summary>
    /// Paint the style was last applied for. Used to detect when Paint changes, requiring cache invalidation.
    /// </summary>
    public WeakReference<Paint> cachedPaint = null;

    /**
     * Text size of the default paint at the last applyStyle; a different size on the same Paint
     * forces the work to run again.
     */
    public float cachedTextSize = 0;

    public boolean hasFallback = false;


    /**
     * Starts with no underline and normal stretch, and marks the segment pending because it
     * carries text.
     */
    public TextSegment(String text, float scale)
    {
        this.underlineStyle = UnderlineStyle.None;
        this.fontStretch = FontStretch.Normal;
        this.text = text;
        this.pending = true;
        this.scale = scale;
    }

    /**
     * Same defaults as the text constructor, but with null text and pending false; emptyCopy uses
     * this form.
     */
    public TextSegment(float scale)
    {
        this.underlineStyle = UnderlineStyle.None;
        this.fontStretch = FontStretch.Normal;
        this.pending = false;
        this.scale = scale;
    }

    /**
     * Values are of mixed types: FontStyle, FontWeight or FontStretch, depending on the keyword.
     * "normal" maps only to FontStyle.Normal, and several synonyms share one weight, for example
     * "heavy" and "black".
     */
    public static final HashMap<String, Object> fontKeywords;

    /**
     * Used as a set of recognised keywords; every value is true.
     */
    public static final HashMap<String, Boolean> textKeywords;

    static
    {
        fontKeywords = new HashMap<>();
        fontKeywords.put("normal", FontStyle.Normal);
        fontKeywords.put("roman", FontStyle.Normal);
        fontKeywords.put("oblique", FontStyle.Oblique);
        fontKeywords.put("italic", FontStyle.Italic);
        fontKeywords.put("thin", FontWeight.Thin);
        fontKeywords.put("ultra-light", FontWeight.Ultralight);
        fontKeywords.put("extra-light", FontWeight.Ultralight);
        fontKeywords.put("light", FontWeight.Light);
        fontKeywords.put("semi-light", FontWeight.Light);
        fontKeywords.put("demi-light", FontWeight.Light);
        fontKeywords.put("book", FontWeight.Light);
        fontKeywords.put("regular", FontWeight.Normal);
        fontKeywords.put("medium", FontWeight.Medium);
        fontKeywords.put("semi-bold", FontWeight.Semibold);
        fontKeywords.put("demi-bold", FontWeight.Semibold);
        fontKeywords.put("bold", FontWeight.Bold);
        fontKeywords.put("ultra-bold", FontWeight.Ultrabold);
        fontKeywords.put("extra-bold", FontWeight.Ultrabold);
        fontKeywords.put("heavy", FontWeight.Black);
        fontKeywords.put("black", FontWeight.Black);
        fontKeywords.put("ultra-black", FontWeight.Black);
        fontKeywords.put("extra-black", FontWeight.Black);
        fontKeywords.put("ultra-condensed", FontStretch.Ultracondensed);
        fontKeywords.put("extra-condensed", FontStretch.Extracondensed);
        fontKeywords.put("condensed", FontStretch.Condensed);
        fontKeywords.put("semi-condensed", FontStretch.Semicondensed);
        fontKeywords.put("semi-expanded", FontStretch.Semiexpanded);
        fontKeywords.put("expanded", FontStretch.Expanded);
        fontKeywords.put("extra-expanded", FontStretch.ExtraExpanded);
        fontKeywords.put("ultra-expanded", FontStretch.UltraExpanded);


        textKeywords = new HashMap<>();
        textKeywords.put("normal", true);
        textKeywords.put("roman", true);
        textKeywords.put("oblique", true);
        textKeywords.put("italic", true);
        textKeywords.put("small-caps", true);
        textKeywords.put("all-small-caps", true);
        textKeywords.put("petite-caps", true);
        textKeywords.put("all-petite-caps", true);
        textKeywords.put("unicase", true);
        textKeywords.put("title-caps", true);
        textKeywords.put("not-rotated", true);
        textKeywords.put("south", true);
        textKeywords.put("upside-down", true);
        textKeywords.put("north", true);
        textKeywords.put("rotated-left", true);
        textKeywords.put("east", true);
        textKeywords.put("rotated-right", true);
        textKeywords.put("xx-small", true);
        textKeywords.put("x-small", true);
        textKeywords.put("small", true);
        textKeywords.put("smaller", true);
        textKeywords.put("medium", true);
        textKeywords.put("large", true);
        textKeywords.put("larger", true);
        textKeywords.put("x-large", true);
        textKeywords.put("xx-large", true);
    }

    /**
     * Each step down multiplies by 0.8 and each step up by 1.25. So x-small is 0.8 squared, 0.64,
     * and xx-small is 0.8 cubed, 0.512. Likewise x-large is about 1.5625 and xx-large about 1.953.
     * Unknown keys return 1.
     */
    public static float keywordScale(String key)
    {
        switch (key)
        {
            case "smaller":
            case "small":
                return 0.8F;

            case "larger":
            case "large":
                return 1.25F;

            case "x-small":
                return 0.64000005F;

            case "xx-small":
                return 0.512F;

            case "x-large":
                return 1.5624999F;

            case "xx-large":
                return 1.9531249F;

            default:
                return 1;
        }
    }

    /**
     * Picks a unit by suffix: "%" sets heightScale, "pt" sets extraSpacing in scaled points, and a
     * bare number sets extraSpacing in 1/1024 units. With extra true the value is added to the
     * current one instead of replacing it. Examples: "50%" gives heightScale 0.5; "2pt" with scale
     * 3 gives 6; "512" gives 0.5.
     */
    public final void applySize(String str, boolean extra)
    {
        if (str.contains("%"))
        {
            // -999999 is passed as the fallback and compared right after, so only a result that
            // differs from it is applied; unlike the other branches, negative percentages are
            // accepted.
            float s = AppUtils.parseFloatOr(str.replace("%", ""), -999999);
            if (s != -999999)
            {
                if (extra)
                    setHeightScale(heightScale + s/100f);
                else
                    setHeightScale(s/100f);
            }
        }
        else if (str.contains("pt"))
        {
            float s = AppUtils.parseFloatOr(str.replace("pt", ""), -999);

            // Zero and negative point values are ignored, as are bare numbers in the last branch.
            if (s > 0)
            {
                float scl = scale;
                if (extra)
                    setExtraSpacing(extraSpacing + s * scl);
                else
                    setExtraSpacing(s * scl);
            }
        }
        else
        {
            float s = AppUtils.parseFloatOr(str, -999);

            if (s > 0)
            {
                if (extra)
                    setExtraSpacing(extraSpacing + s/1024.0F);
                else
                    setExtraSpacing(s/1024.0F);
            }
        }
    }

    /**
     * An empty string changes nothing. Otherwise the text grows, the transformed cache is dropped
     * and the measures reset so the new length is measured.
     */
    public final void appendText(String text)
    {
        if (text.length() > 0)
        {
            if (this.text == null)
                this.text = text;
            else
                this.text += text;

            transformedText = null;
            pending = true;
            resetMeasures();
        }
    }

    /**
     * Paints are duplicated with the Paint copy constructor, so a change to the copy's paints does
     * not reach this segment; the typeface object is shared. Cached width, height, bounds and
     * dirty are not copied, so the copy starts dirty and measures itself again.
     */
    public TextSegment copy()
    {
        TextSegment copy = emptyCopy();
        copy.textPaint = textPaint != null ? new Paint(textPaint) : null;
        copy.backgroundPaint = backgroundPaint != null ? new Paint(backgroundPaint) : null;
        copy.underlinePaint = underlinePaint != null ? new Paint(underlinePaint) : null;
        copy.overlinePaint = overlinePaint != null ? new Paint(overlinePaint) : null;
        copy.strikePaint = strikePaint != null ? new Paint(strikePaint) : null;

        copy.fontWeight = fontWeight;
        copy.numericWeight = numericWeight;
        copy.fontStyle = fontStyle;
        copy.fontFamily = fontFamily;
        copy.typeface = typeface;
        copy.fontSize = fontSize;
        copy.sizeScale = sizeScale;
        copy.letterSpacing = letterSpacing;
        copy.fontStretch = fontStretch;
        copy.fontFeatures = fontFeatures;

        copy.color = color;
        copy.alpha = alpha;

        copy.backgroundColor = backgroundColor;
        copy.backgroundAlpha = backgroundAlpha;

        copy.underlineStyle = underlineStyle;
        copy.decorationChanged = decorationChanged;
        copy.underlineColor = underlineColor;

        copy.overline = overline;
        copy.overlineColor = overlineColor;

        copy.extraSpacing = extraSpacing;
        copy.heightScale = heightScale;

        copy.strikethrough = strikethrough;
        copy.strikeColor = strikeColor;

        copy.textTransform = textTransform;
        copy.enabled = enabled;
        copy.text = text;
        copy.pending = pending;

        copy.transformedText = transformedText;
        copy.localeTag = localeTag;

        copy.needsPaintRebuild = needsPaintRebuild;
        copy.needsTypefaceRebuild = needsTypefaceRebuild;

        copy.hasFallback = hasFallback;
        copy.comment = comment;
        copy.tag = tag;
        copy.href = href;
        copy.literal = literal;
        copy.keepEmpty = keepEmpty;
        copy.disallowBreaks = disallowBreaks;
        // Points the copy at the same cached Paint through its own weak reference, or null when
        // the referent is already gone.
        copy.cachedPaint = cachedPaint != null && cachedPaint.get() != null
                ? new WeakReference<>(cachedPaint.get())
                : null;

        return copy;
    }

    /**
     * copy builds on this method, so an override decides the class of every copy.
     */
    public TextSegment emptyCopy()
    {
        return new TextSegment(this.scale);
    }

    /**
     * Height is the ink bounds of the transformed text plus room for decorations: 7*scale for a
     * double underline, 3.5*scale for any other underline, and 2.5*scale for an overline. For
     * example, scale 2, bounds height 30, a single underline and an overline give 30 + 7 + 5 = 42.
     * A zero result is not cached, so it is measured again on each call.
     */
    public float measureHeight(Paint defaultPaint)
    {
        if (text == null || text.length() == 0)
            return 0;

        if (cachedHeight > 0)
            return cachedHeight;

        // Must run before reading the paint; it may rebuild textPaint and zero the caches when the
        // paint or its text size changed.
        applyStyle(defaultPaint);
        Rect bounds = new Rect();
        if (textPaint == null)
            defaultPaint.getTextBounds(getTransformedText(), 0, text.length(), bounds);
        else
            textPaint.getTextBounds(getTransformedText(), 0, text.length(), bounds);


        float h = bounds.height();

        // Kept for drawing: drawBackground and drawText place the background, overline and pre-29
        // strike line from these values.
        boundsLeft = bounds.left;
        boundsTop = bounds.top;
        boundsBottom = bounds.bottom;

        if (underlineStyle == UnderlineStyle.Double)
            h += 7 * scale;
        else if (underlineStyle != UnderlineStyle.None)
            h += 3.5F * scale;

        if (overline)
            h += 2.5F * scale;

        cachedHeight = h;
        return h;
    }

    /**
     * Uppercase and Lowercase use the app locale; Capitalize raises only the first character, so
     * "hello world" becomes "hello world" with a capital H and the rest unchanged. The result is
     * cached in transformedText until the text changes; null text gives "" and any other transform
     * returns the text itself.
     */
    public final String getTransformedText()
    {
        if (this.text == null)
            return "";

        if (textTransform == TextTransform.Uppercase)
        {
            if (transformedText == null)
                return transformedText = text.toUpperCase(LocaleSettings.appLocale);
            else
                return transformedText;
        }

        if (textTransform == TextTransform.Lowercase)
        {
            if (transformedText == null)
                return transformedText = text.toLowerCase(LocaleSettings.appLocale);
            else return transformedText;
        }

        if (textTransform == TextTransform.Capitalize)
        {
            if (transformedText == null)
            {
                // Empty text is returned without caching, so the cache stays null.
                if (text.length() == 0)
                    return text;

                transformedText = text.substring(0, 1).toUpperCase(LocaleSettings.appLocale);

                if (text.length() > 1)
                    transformedText += text.substring(1);
            }

            return transformedText;
        }

        return text;
    }

    public final String getText()
    {
        return text != null ? text : "";
    }

    //region Measurement

    public float measureOffset(Paint defaultPaint)
    {
        applyStyle(defaultPaint);

        Paint paint = textPaint != null ? textPaint : defaultPaint;

        float offset = extraSpacing;

        if (paint != null)
        {
            float textSize = paint.getTextSize();
            offset += textSize * (heightScale + 0);
            return offset;
        }
        else return offset;
    }

    /// <summary>
    /// Measures the width of text segment. Uses caching for performance - only recalculates when
    /// text or style changes.
    /// </summary>
    public float measureWidth(Paint defaultPaint)
    {
        if (text == null || text.length() == 0)
            return 0;

        // Called before the cache check so a new Paint or text size zeroes cachedWidth and forces
        // a fresh measure.
        applyStyle(defaultPaint);

        // A width of zero is never treated as cached.
        if (cachedWidth > 0)
            return cachedWidth;

        if (textPaint == null)
            return cachedWidth = defaultPaint.measureText(getTransformedText());
        else
            return cachedWidth = textPaint.measureText(getTransformedText());
    }

    /**
     * A segment is plain only when its paint metrics match the default paint's, it has no fallback
     * flag, and each style field holds its neutral value. Neutral here means normal or unset
     * weight and style, scale factors of 0 or 1, and no spacing, features, decorations or
     * transform.
     */
    public boolean isPlainText(Paint defaultPaint)
    {
        applyStyle(defaultPaint);

        // Font metrics are compared with AppUtils.equalsFontMetrics at precision 4; any
        // difference, or hasFallback, ends the check early.
        if (textPaint != null && !AppUtils.equalsFontMetrics(
                    defaultPaint.getFontMetrics(),
                    textPaint.getFontMetrics(), 4)
                || hasFallback)
            return false;

        return (fontWeight == FontWeight.Normal || fontWeight == FontWeight.NotSet)
                && (fontStyle == FontStyle.Normal || fontStyle == FontStyle.NotSet)
                && (typeface == null || fontFamily == null)
                && (sizeScale == 0 || sizeScale == 1)
                && letterSpacing == 0
                && fontStretch == FontStretch.Normal
                && fontFeatures == null
                && decorationChanged == false
                && overline == false
                && extraSpacing == 0
                && (heightScale == 0 || heightScale == 1)
                && textTransform == TextTransform.None;
    }

    //endregion

    //region Rendering

    public final void drawBackground(Canvas canvas, float x, float y, float width, float height, Paint defaultPaint)
    {
        // Measures first so boundsTop and boundsBottom are current; backgroundPaint must exist
        // whenever backgroundColor is non-zero, as it is used without a null check.
        applyStyle(defaultPaint);

        float offset = measureOffset(defaultPaint);
        float contentWidth = measureWidth(defaultPaint);

        float contentHeight = measureHeight(defaultPaint);
        y -= offset;

        if (backgroundColor != 0 && contentWidth > 0)
        {
            if (backgroundAlpha != 0 && backgroundAlpha != 255)
                backgroundPaint.setColor(AppUtils.setColorAlpha(backgroundColor, backgroundAlpha));
            else
                backgroundPaint.setColor(backgroundColor);

            // The rectangle is padded by 2*scale on each side, 3*scale above and 3*scale below.
            // With scale 2 that is 4 left and right and 6 above and below.
            float scaleHeight = scale;
            float scaleWidth = 2 * scaleHeight;
            float offsetHeight = 3f * scaleHeight;
            canvas.drawRect(x - scaleWidth, Math.min(width, boundsTop) + y - offsetHeight, x + contentWidth + scaleWidth, y + Math.max(height, boundsBottom) + scaleHeight + scaleWidth, backgroundPaint);
        }
    }

    /**
     * Draws decorations and text at baseline y less the offset. Underline lines sit at y +
     * 2*scale, with a second one at y + 5.5*scale for a double underline; the overline sits
     * 2*scale above boundsTop. Colors changed for alpha on the decoration paints and the text
     * paint are put back afterwards, because the paint may be the caller's default paint.
     */
    public final void drawText(Canvas canvas, float x, float y, Paint defaultPaint)
    {
        Paint paint = defaultPaint;
        // After this call textPaint, if built, carries the segment's style; otherwise the caller's
        // paint is drawn with directly.
        applyStyle(paint);

        if (textPaint != null)
            paint = textPaint;


        float offset = measureOffset(defaultPaint);
        float width = measureWidth(defaultPaint);

        float height = measureHeight(defaultPaint);
        y -= offset;

        float lineY;
        if (underlineStyle != UnderlineStyle.None)
        {
            // The alpha-adjusted color is set only for this draw and restored after the lines are
            // drawn.
            if (underlineColor != 0)
            {
                if (alpha != 0 && alpha != 255)
                {
                    underlinePaint.setColor(AppUtils.setColorAlpha(underlineColor, alpha));
                }
            }

            lineY = y + 2 * scale;
            canvas.drawLine(x, lineY, x + width, lineY, this.underlinePaint);
            if (underlineStyle == UnderlineStyle.Double)
            {
                lineY = y + 5.5F * scale;
                canvas.drawLine(x, lineY, x + width, lineY, underlinePaint);
            }

            if (underlineColor != 0)
            {
                if (alpha != 0 && alpha != 255)
                    underlinePaint.setColor(underlineColor);
            }
        }

        if (overline)
        {
            if (overlineColor != 0)
            {
                if (alpha != 0 && alpha != 255)
                    overlinePaint.setColor(AppUtils.setColorAlpha(overlineColor, alpha));
            }

            // boundsTop is measured from the baseline and is usually negative, so this line sits
            // above the top of the glyphs.
            lineY = boundsTop + y - 2 * scale;
            canvas.drawLine(x, lineY, x + width, lineY, overlinePaint);

            if (overlineColor != 0)
            {
                if (alpha != 0 && alpha != 255)
                    overlinePaint.setColor(overlineColor);
            }
        }

        String text = getTransformedText();
        // Saved so the color changes below can be undone at the end.
        int oldColor = paint.getColor();

        if (this.color != 0)
        {
            if (alpha != 0 && alpha != 255)
                paint.setColor(AppUtils.setColorAlpha(this.color, alpha));
            else
                paint.setColor(this.color);
        }
        else
        {
            // Without a segment color, a partial alpha is applied to whatever color the paint
            // already has.
            if (alpha != 0 && alpha != 255)
                paint.setColor(AppUtils.setColorAlpha(paint.getColor(), alpha));
        }

        canvas.drawText(text, x, y, paint);

        if (strikethrough)
        {
            if (strikeColor != 0)
            {
                if (alpha != 0 && alpha != 255)
                    strikePaint.setColor(AppUtils.setColorAlpha(strikeColor, alpha));
            }

            float midTop;
            // API 29 and later give the strike position from the font; older versions use a third
            // of boundsTop, placing the line a third of the way up the ink.
            if (SdkVersion.isAtLeast(29))
                midTop = paint.getStrikeThruPosition();
            else
                midTop = boundsTop / 3f;

            lineY = (y + midTop);
            canvas.drawLine(x, lineY, x + width, lineY, strikePaint);
            if (strikeColor != 0)
            {
                if (alpha != 0 && alpha != 255)
                    strikePaint.setColor(strikeColor);
            }
        }

        // Restores the paint's color in the cases where it was changed above.
        if (color != 0 || (alpha > 0 && alpha < 255))
            paint.setColor(oldColor);
    }

    //endregion

    //region Attributes

    public final void setFontFamily(String value)
    {
        // Paint rebuild is requested only for a non-empty family, but the typeface is cleared and
        // the measures reset in every case.
        if (!AppUtils.equalNullable(fontFamily, value))
        {
            fontFamily = value;

            if (fontFamily != null && fontFamily.length() > 0)
                invalidatePaint();

            typeface = null;
            resetMeasures();
        }
    }

    public final void setFontSize(float value)
    {
        // Values that are not positive, or equal to the current size at precision 4, are ignored.
        if (value > 0 && !AppUtils.equalsWithPrecision(value, fontSize, 4))
        {
            fontSize = value;
            invalidatePaint();
            resetMeasures();
        }
    }

    public final void setSizeScale(float value)
    {
        if (!AppUtils.equalsWithPrecision(value, sizeScale, 4))
        {
            sizeScale = value;
            invalidatePaint();
            resetMeasures();
        }
    }

    /**
     * Sets both rebuild flags; applyStyle rebuilds the paint on its next non-cached call.
     */
    public final void invalidatePaint()
    {
        needsPaintRebuild =
                needsTypefaceRebuild = true;
    }

    /**
     * Zeroing the width and height makes the next measure call recompute them, since zero means
     * "not cached".
     */
    public final void resetMeasures()
    {
        dirty = true;
        cachedWidth = 0;
        cachedHeight = 0;
        boundsTop = 0;
        boundsBottom = 0;
    }

    /**
     * Turning the strike off drops its paint, and turning it on creates a black stroke of width
     * 1.5*scale if none exists. Setting the same value again does nothing.
     */
    public final void setStrikethrough(boolean value)
    {
        if (this.strikethrough != value)
        {
            this.strikethrough = value;

            if (value == false)
                strikePaint = null;
            else if (strikePaint == null)
            {
                strikePaint = new Paint();
                strikePaint.setStrokeWidth(1.5f * scale);
                strikePaint.setColor(Color.BLACK);
                strikePaint.setStyle(Paint.Style.STROKE);
            }
        }
    }

    public final void setFontStyle(FontStyle value)
    {
        if (value != fontStyle)
        {
            fontStyle = value;

            // Only non-normal styles request a paint rebuild; changing back to Normal or NotSet
            // only clears the typeface and the measures.
            if (fontStyle != FontStyle.Normal && fontStyle != FontStyle.NotSet)
                invalidatePaint();

            typeface = null;
            resetMeasures();
        }
    }

    public final void setText(String value)
    {
        if (!AppUtils.equalNullable(text, value))
        {
            text = value;

            transformedText = null;
            pending = true;
            resetMeasures();
        }
    }

    /**
     * Removing the underline drops its paint. The first underline creates a stroke of width
     * 1.5*scale, red for the Error style and black otherwise. An existing paint turns red for
     * Error only while no underlineColor is set.
     */
    public final void setUnderlineStyle(UnderlineStyle value)
    {
        if (this.underlineStyle != value)
        {
            this.underlineStyle = value;

            if (this.underlineStyle == UnderlineStyle.None)
                this.underlinePaint = null;
            else
            {
                if (underlinePaint == null)
                {
                    this.underlinePaint = new Paint();
                    this.underlinePaint.setStrokeWidth(1.5f * scale);
                    if (underlineStyle == UnderlineStyle.Error)
                        this.underlinePaint.setColor(Color.RED);
                    else
                        this.underlinePaint.setColor(Color.BLACK);

                    this.underlinePaint.setStyle(Paint.Style.STROKE);
                }
                else
                {
                    if (underlineStyle == UnderlineStyle.Error && this.underlineColor == 0)
                        this.underlinePaint.setColor(Color.RED);
                }
            }
        }

        // Runs even when the style did not change, so any call marks the decoration as changed.
        decorationChanged = true;
    }

    public final void setExtraSpacing(float value)
    {
        if (!AppUtils.equalsWithPrecision(value, extraSpacing, 4))
        {
            extraSpacing = value;
            resetMeasures();
        }
    }

    public final void setHeightScale(float value)
    {
        if (!AppUtils.equalsWithPrecision(value, heightScale, 4))
        {
            heightScale = value;
            resetMeasures();
        }
    }

    /**
     * A new weight clears numericWeight. Only weights other than Normal and NotSet request a
     * rebuild, and the typeface and measures are always reset.
     */
    public final void setFontWeight(FontWeight value)
    {
        if (value != fontWeight)
        {
            fontWeight = value;
            numericWeight = 0;

            if (fontWeight != FontWeight.Normal && fontWeight != FontWeight.NotSet)
                invalidatePaint();

            typeface = null;
            resetMeasures();
        }
    }

    /// <summary>
    /// This method applies the segment's style to the provided Paint object.
    /// Skips the work when nothing changed and the same Paint with the same text size is passed again.
    /// </summary>
    public void applyStyle(Paint defaultPaint)
    {
        // Skips all work when nothing changed since the last call with this very Paint at the same
        // text size.
        if (!dirty && cachedPaint != null && cachedPaint.get() == defaultPaint && cachedTextSize == defaultPaint.getTextSize())
            return;

        if (defaultPaint == null)
            return;

        cachedTextSize = defaultPaint.getTextSize();
        cachedPaint = new WeakReference<>(defaultPaint);
        // Zeroed here because the paint or its size may differ from the one the cached values came
        // from.
        cachedWidth = 0;
        cachedHeight = 0;
        boundsTop = 0;
        boundsBottom = 0;

        // Without a rebuild request textPaint is left as it is, and dirty stays true, so the next
        // call runs this part again.
        if (!needsTypefaceRebuild && !needsPaintRebuild)
            return;

        // set copies the whole default paint, so each rebuild starts from the caller's settings
        // rather than from earlier changes.
        if (textPaint == null)
            this.textPaint = new Paint(defaultPaint);
        else
            this.textPaint.set(defaultPaint);

        // typeface
        if(needsTypefaceRebuild)
        {
            Typeface created = null;
            typeface = null;
            // An explicit style wins: any style other than NotSet or Normal counts as italic. With
            // NotSet, the default paint's typeface decides.
            boolean italic = fontStyle != FontStyle.NotSet
                    ? fontStyle != FontStyle.Normal
                    : defaultPaint.getTypeface() != null && defaultPaint.getTypeface().isItalic();

            FontWeight fw = FontWeight.Normal;

            if (fontWeight != FontWeight.NotSet)
                fw = fontWeight;
            else if (defaultPaint.getTypeface() != null && defaultPaint.getTypeface().isBold())
                fw = FontWeight.Bold;

            // weight ordinal to numeric weight; ordinal 4 uses the explicit numeric weight when set
            int tfw;
            switch (fw.ordinal())
            {
                case 1: tfw = 100; break;
                case 2: tfw = 200; break;
                case 3: tfw = 300; break;
                case 4: tfw = numericWeight > 0 ? numericWeight : 400; break;
                case 5: tfw = 500; break;
                case 6: tfw = 600; break;
                case 7: tfw = 700; break;
                case 8: tfw = 800; break;
                case 9: tfw = 900; break;
                default: tfw = 400; break;
            }

            try
            {
                if (fontFamily != null && fontFamily.length() > 0)
                {
                    // Before API 28 only a bold flag exists, so any weight above 400, 500
                    // included, is made bold; API 28 and later refine this to the exact weight.
                    int style = TextLabel.combineFlags(tfw > 400, italic);
                    try
                    {
                        created = Typeface.create(fontFamily, style);
                        if (created != null && SdkVersion.isAtLeast(28))
                        {
                            Typeface tf = Typeface.create(created, tfw, italic);
                            if (tf != null)
                                created = tf;
                        }
                    }
                    catch (Exception ignored)
                    {
                    }
                }

                // With no family, or when creating it failed, the default paint's typeface is
                // restyled instead.
                if (created == null)
                {
                    // use base typeface's style fallback if not provided
                    if (SdkVersion.isAtLeast(28))
                        created = Typeface.create(defaultPaint.getTypeface(), tfw, italic);
                    else
                    {
                        int style = TextLabel.combineFlags(tfw > 400, italic);
                        created = Typeface.create(defaultPaint.getTypeface(), style);
                    }
                }

                // Any failure leaves typeface null, and textPaint then keeps the default paint's
                // typeface copied above.
                typeface = created;
            }
            catch (Exception ignored)
            {
            }
            catch (Error ignored)
            {
            }

            try
            {
                if (typeface != null)
                    textPaint.setTypeface(typeface);
            }
            catch (Exception ignored)
            {
            }

            // An explicit size replaces the default size, and sizeScale then multiplies the
            // result. For example, default 40, fontSize 30 and sizeScale 0.8 give 24.
            if (fontSize > 0f)
                textPaint.setTextSize(fontSize);

            if (sizeScale != 0f)
                textPaint.setTextSize(textPaint.getTextSize() * sizeScale);

            try
            {
                if (fontFeatures != null)
                    textPaint.setFontFeatureSettings(fontFeatures);
            }
            catch (Exception ignored)
            {
            }
            catch (Error ignored)
            {
            }

            // stretch ordinal to horizontal text scale; ordinal 4 keeps the normal width
            float scaleX;
            switch (fontStretch.ordinal())
            {
                case 0: scaleX = 0.1f; break;
                case 1: scaleX = 0.25f; break;
                case 2: scaleX = 0.5f; break;
                case 3: scaleX = 0.75f; break;
                case 5: scaleX = 1.25f; break;
                case 6: scaleX = 1.5f; break;
                case 7: scaleX = 1.75f; break;
                case 8: scaleX = 2f; break;
                default: scaleX = 1f; break;
            }

            if (scaleX != 1f)
                textPaint.setTextScaleX(scaleX);
        }

        // A positive alpha is merged into the color; an alpha of zero uses the color as stored.
        if (color != 0)
        {
            if (alpha > 0)
                textPaint.setColor(AppUtils.setColorAlpha(this.color, alpha));
            else
                textPaint.setColor(this.color);
        }

        // Divided by the final text size, after fontSize and sizeScale have been applied above.
        if (letterSpacing != 0)
            textPaint.setLetterSpacing(this.letterSpacing / textPaint.getTextSize());

        if (textPaint.isUnderlineText() && decorationChanged)
            textPaint.setUnderlineText(false);

        textPaint.setAntiAlias(true);
        dirty = false;
    }

    //endregion

    /** A comment segment ({comment}/{ci} text inside a line). */
    public boolean comment;

    /** The markup tag that opened this segment (span, b, i, ...; the {ci} marker's body). */
    public String tag;

    /** The link this segment leads to, if any. */
    public String href;

    /** Text taken as it is: no chord or directive handling. */
    public boolean literal;

    /** Kept by the markup parser even when its text is empty. */
    public boolean keepEmpty;

    /** Line breaks may not fall inside this segment (allow_breaks="false"). */
    public boolean disallowBreaks;

    /** The relative size keywords keywordScale knows. */
    public static final HashMap<String, Float> sizeKeywords = new HashMap<>();

    static {
        // Runs after the static block above, since static initializers run in source order; each
        // key gets its factor from keywordScale.
        String[] keys = {"smaller", "small", "larger", "large", "x-small", "xx-small", "x-large", "xx-large"};
        for (String key : keys) {
            sizeKeywords.put(key, keywordScale(key));
        }
    }

    /** Shift of the segment from its place on the line when drawn (a raised or lowered part). */
    public float offsetX;
    /**
     * Vertical counterpart of offsetX.
     */
    public float offsetY;
}
