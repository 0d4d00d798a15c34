/*
 * A text box annotation that keeps its geometry in unscaled page units and draws multi-line text
 * scaled to the current view. The constructor splits the text into lines, builds separate text,
 * fill and stroke paints, and grows the box to fit at least one line. Style setters re-measure the
 * line height and usually call updateLayout, which resizes bounds, recenters, moves the text
 * anchor and rebuilds the eight boundPoints used for selection. drawShape recomputes the view
 * scale on each call, re-measures content when the scale or layout changed, then paints the fill,
 * the stroke and each line. baseBounds holds the user-set box size, which measured content may
 * enlarge, and version picks between a glyph-bounds and a font-metrics line height rule.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.util.regex.Pattern;

public final class TextLabel extends Annotation2 {

	/**
	 * Packs the two flags into two bits, autoSize as the low bit and hasStroke as the high bit, so
	 * (true, true) gives 3 and (false, true) gives 2.
	 */
	public static int combineFlags(boolean autoSize, boolean hasStroke) {
		if (autoSize) {
			return hasStroke ? 3 : 1;
		} else {
			return hasStroke ? 2 : 0;
		}
	}

	public int textColor = Color.BLACK;
	public int fillColor = Color.TRANSPARENT;
	public int strokeColor = Color.BLACK;
	public float strokeWidth = 1;
	/**
	 * Unscaled text size in page units; drawShape multiplies it by uniformScale only while
	 * measuring and drawing.
	 */
	public float textSize;
	public int fontWeight;
	public int fontStyle;
	public boolean hasFill;
	/**
	 * With autoSize the box height follows the content and corner drags in resize change textSize
	 * instead of the box.
	 */
	public boolean hasStroke, autoSize;
	public boolean textHidden;
	public String text;

	public RectF bounds;
	/**
	 * User-set box size. updateLayout keeps the width at least this wide, and the height at least
	 * this tall unless autoSize is on.
	 */
	public final RectF baseBounds;
	/**
	 * Reported as the fifth and sixth values by getPoints, and rebuilt from bounds by
	 * updateAnchor.
	 */
	public PointF textAnchor;

	/**
	 * Content size measured in drawShape at the scaled text size, then divided by uniformScale
	 * back into page units.
	 */
	public float contentWidth;
	public float contentHeight;

	/**
	 * View-space rectangle reused by every draw, so no rectangle is allocated per frame.
	 */
	public final RectF drawnBounds = new RectF();

	/**
	 * Last page-to-view factors set by drawShape; they stay zero until the first draw, which
	 * getStrokeWidthPx and setStrokeWidth check for.
	 */
	public float scaleX;
	public float scaleY;
	/**
	 * Smaller of scaleX and scaleY, used for text and box size so the text keeps its proportions
	 * on a non-uniform scale.
	 */
	public float uniformScale;

	/**
	 * Fraction of a resize drag not yet turned into a text size step; it carries over between
	 * resize calls.
	 */
	public float dragRemainder;

	public float textX;
	public float lineSpacing;
	/**
	 * 0 is left, 1 is center and 2 is right; the paint falls back to center for any other value.
	 */
	public int alignment = 1;
	public int verticalPadding = 0;

	/**
	 * Font-metrics line height at cachedTextSize, so drawShape queries the metrics only when the
	 * scaled size changes.
	 */
	public float cachedLineHeight;
	public float cachedTextSize;

	public String[] lines = null;
	public Typeface typeface = null;
	/**
	 * Unscaled line height set by measureFirstLine or by the setters from font metrics.
	 */
	public float lineHeight = 0;
	public Pattern linePattern = null;

	/**
	 * Regex that matches any line break sequence, so "\r\n" counts as one break.
	 */
	private final static String NL = "\\R";
	/**
	 * Set whenever the scale or the text changes; drawShape re-measures contentWidth and
	 * contentHeight only while it is set.
	 */
	public boolean layoutDirty = true;


	public TextPaint textPaint = null;
	public Paint fillPaint = null;
	public Paint strokePaint = null;

	/**
	 * Text at the last measuring updateLayout call; updatePoints skips re-measuring while text
	 * still equals it.
	 */
	public String lastText = "";


	/**
	 * coords holds six values: box left, top, right and bottom, then the text anchor x and y.
	 */
	public TextLabel(int id, int page, int kind, float[] coords, int textColor, int fillColor, int strokeColor, float strokeWidth, int fontWeight, float textSize, int fontStyle, String text, int alignment, boolean hasStroke, int paints, boolean autoSize, float originX, float originY, float lineSpacing, Anchor annotationContext, float sourcePageWidth, float sourcePageHeight, int metricsMode) {
		super(id, page, kind, 0, paints, originX, originY, annotationContext, sourcePageWidth, sourcePageHeight, metricsMode);

		this.textColor = textColor;
		this.fillColor = fillColor;
		this.strokeColor = strokeColor;
		this.strokeWidth = strokeWidth;
		this.textSize = textSize;
		this.fontWeight = fontWeight;
		this.fontStyle = fontStyle;
		this.hasStroke = hasStroke;
		this.text = text;
		this.autoSize = autoSize;
		this.lineSpacing = lineSpacing;

		// Version 0 pads the text by 5 units above and below; other versions use no padding.
		verticalPadding = (version == 0)? 5 : 0;

		linePattern = Pattern.compile(NL);
		// The limit of -1 keeps trailing empty strings, so "a\n" yields two lines and the box
		// leaves room for the empty last line.
		lines = linePattern.split(text, -1 );

		hasFill = fillColor != Color.TRANSPARENT;

		bounds = new RectF(coords[0], coords[1], coords[2], coords[3]);
		baseBounds = new RectF(coords[0], coords[1], coords[2], coords[3]);
		textAnchor = new PointF(coords[4], coords[5]);
		this.alignment = alignment;

		SheetsApplication app = SheetsApplication.instance;
		typeface = DirectiveParser.createTypeface(app.activity, this.fontWeight, this.fontStyle);

		textPaint = new TextPaint();
		textPaint.setTypeface(typeface);
		textPaint.setColor(this.textColor);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(this.textSize);
		textPaint.setSubpixelText(true);
		// Maps alignment 0, 1 and 2 to LEFT, CENTER and RIGHT; any other value draws centered.
		textPaint.setTextAlign( this.alignment == 0 ? Paint.Align.LEFT : (this.alignment == 1 ? Paint.Align.CENTER : (this.alignment == 2 ? Paint.Align.RIGHT : Paint.Align.CENTER)));
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// The alpha comes from the annotation opacity and is set after setColor, which would
		// otherwise replace it with the color's own alpha.
		textPaint.setAlpha( getAlpha()  );

		fillPaint = new Paint();
		fillPaint.setColor(this.fillColor);
		fillPaint.setStyle( Paint.Style.FILL );
		fillPaint.setAlpha( getAlpha()  );

		strokePaint = new Paint();
		strokePaint.setColor(this.strokeColor);
		strokePaint.setStrokeWidth(this.strokeWidth);
		strokePaint.setStyle( Paint.Style.STROKE );
		strokePaint.setAlpha( getAlpha() );

		// Keeps the box at least as wide as one "w" at the unscaled text size.
		float measuredW = textPaint.measureText("w");
		if (bounds.width() < measuredW) bounds.right = bounds.left + measuredW;
		center.x = bounds.left + bounds.width() / 2f;
		center.y = bounds.top + bounds.height() / 2f;

		// Called for its side effect of setting lineHeight before the height checks below.
		measureFirstLine();
		// Gives the box room for at least one line plus padding above and below.
		if(bounds.height() < lineHeight + 2*verticalPadding ) bounds.bottom = bounds.top + lineHeight + 2*verticalPadding;

		// autoSize sets the height exactly: 3 lines with lineHeight 20, spacing 1.5 and no padding
		// give 2*20*1.5 + 20 = 80.
		if(autoSize) bounds.bottom = bounds.top + ((lines.length -1) * lineHeight * getLineSpacing() + lineHeight + 2*verticalPadding);

		updateAnchor();

	}

	/**
	 * Returns the unscaled width of the first line, or of "j" when that line is empty, and sets
	 * lineHeight as a side effect. Version 0 recomputes lineHeight from glyph bounds on every
	 * call. Other versions set it only while it is zero, so the setters assign it themselves.
	 */
	public final float measureFirstLine(){

		float lineWidth = 0;
		Rect bounds = new Rect();

		if( lines[0].length() > 0 ){

			int lineLength = lines[0].length();

			if( version == 0 ){
				textPaint.getTextBounds( lines[0], 0, lineLength, bounds );
				lineWidth = textPaint.measureText( lines[0] );

				// Integer math: a glyph height of 15 gives 15 + 15/5 = 18, and a height of 4 adds
				// nothing.
				lineHeight = bounds.height() +  bounds.height() / 5;
			}
			else{
				// getFontMetrics with a null argument returns the font's recommended line spacing.
				if( lineHeight == 0 ) lineHeight = textPaint.getFontMetrics( null );
				lineWidth = textPaint.measureText( lines[0] );
			}

		}
		else{
			if( version == 0 ){
				textPaint.getTextBounds( "j", 0, 1, bounds );
				lineWidth = textPaint.measureText( "j" );

				lineHeight = bounds.height() +  bounds.height() / 5;

			}
			else{
				if( lineHeight == 0 ) lineHeight = textPaint.getFontMetrics( null );
				lineWidth = textPaint.measureText( "j" );
			}
		}

		return lineWidth;

	}

	/**
	 * Puts the anchor at the center x for alignment 1, 5 units inside the left edge for 0, and 5
	 * units inside the right edge for any other value. For example, top 100, lineHeight 18 and
	 * padding 5 put the baseline at 100 + 18 + 5 - 3 = 120.
	 */
	public final void updateAnchor(){
		if( alignment == 1 ) textAnchor.x = center.x;
		else{
			if( alignment == 0 ) textAnchor.x = bounds.left + 5f;
			else textAnchor.x = bounds.right - 5f;
		}
		// Same baseline rule as drawShape, in unscaled page units.
		textAnchor.y = bounds.top + lineHeight + verticalPadding - lineHeight/6;
	}

	/**
	 * Rebuilds all three paints from the stored colors, so the inverted colors are never written
	 * back into textColor, fillColor or strokeColor.
	 */
	public final void applyColors(boolean inverted) {
		int experimentTextColor = textColor;
		int experimentStrokeColor = strokeColor;
		int experimentFillColor = fillColor;
		if (inverted) {
			// XOR with 0xffffff flips the RGB bits and leaves alpha alone, so opaque black becomes
			// opaque white.
			experimentTextColor ^= 0xffffff;
			experimentStrokeColor ^= 0xffffff;
			experimentFillColor ^= 0xffffff;
		}
		textPaint.setColor(experimentTextColor);
		textPaint.setAlpha(getAlpha());
		strokePaint.setColor(experimentStrokeColor);
		strokePaint.setAlpha(getAlpha());
		fillPaint.setColor(experimentFillColor);
		fillPaint.setAlpha(getAlpha());
		this.inverted = inverted;
		// -1 differs from every color mode, so drawShape reapplies the highlight colors on the
		// next non-inverted draw.
		appliedColorMode = -1; // forces the highlight colors to be reapplied
	}

	public final float getLineSpacing() {
		// A stored spacing of 0 means single spacing, so the line step equals lineHeight.
		return lineSpacing == 0 ? 1 : lineSpacing;
	}

	/**
	 * Returns the widest line plus a padding of 10*sf, with the first line's width supplied by the
	 * caller. The other lines are measured at the paint's current size, which is why drawShape
	 * scales the paint first. Empty lines are skipped.
	 */
	public final float measureLinesWidth(float firstLineWidth, float sf) {
		float padding = sf * 10;
		float lineWidth = firstLineWidth + padding;
		int lines = this.lines.length;
		if (lines == 1) return lineWidth;
		float measuredW;
		for (int i = 1; i < this.lines.length; i++) {
			if (this.lines[i].length() > 0) {
				// Truncated to whole units, so 93.7 + 10 becomes 103.
				measuredW = (int) (textPaint.measureText(this.lines[i]) + padding);
				lineWidth = measuredW > lineWidth ? measuredW : lineWidth;
			}
		}
		return lineWidth;
	}

	public final int getStrokeWidthPx() {
		// Before the first draw scaleX is 0 and the raw width is returned; after it, the width is
		// rounded in view pixels with a minimum of 1.
		return scaleX == 0 ? (int) strokeWidth : Math.max(Math.round(strokeWidth * scaleX), 1);
	}

	public final void setStrokeColor(int color) {
		modified |= color != strokeColor;
		strokeColor = color;
		// While inverted, applyColors rederives every paint so the new color also shows inverted.
		if (inverted) applyColors(true);
		else strokePaint.setColor(strokeColor);
	}

	public final void setFontWeight(int weight) {

		fontWeight = weight;

		SheetsApplication app = SheetsApplication.instance;
		typeface = DirectiveParser.createTypeface(app.activity, fontWeight, fontStyle);
		textPaint.setTypeface(typeface);

		// Version 0 re-measures glyph bounds, while other versions read the new font's spacing
		// directly, because measureFirstLine keeps a non-zero lineHeight.
		if( version == 0 ) measureFirstLine();
		else{
			lineHeight = textPaint.getFontMetrics( null );
		}
		// Re-measures with the new typeface, keeping baseBounds as the minimum size.
		updateLayout(true,false);

		modified = true;
	}

	public final void setTextSize(float size) {
		// The label is marked modified only when the size actually changes.
		modified |= size != textSize;
		textSize = size;
		textPaint.setTextSize( textSize );

		if( version == 0 ) measureFirstLine();
		else{
			lineHeight = textPaint.getFontMetrics( null );
		}
		updateLayout(true,false);

	}


	/**
	 * Unlike setFontWeight, this leaves bounds unchanged until the next updateLayout.
	 */
	public final void setFontStyle(int style) {
		fontStyle = style;

		SheetsApplication app = SheetsApplication.instance;
		typeface = DirectiveParser.createTypeface(app.activity, fontWeight, fontStyle);
		textPaint.setTypeface(typeface);

		if( version == 0 ) measureFirstLine();
		else{
			lineHeight = textPaint.getFontMetrics( null );
		}

		modified = true;
	}

	/**
	 * The width arrives in view pixels and is stored in page units, so 4 at scaleX 2 stores 2.
	 */
	public final void setStrokeWidth(int width) {
		if (scaleX != 0) { // convert from scaled to unscaled units
			float strokeDistant = width / scaleX;
			modified |= strokeDistant != strokeWidth;
			strokeWidth = strokeDistant;
			strokePaint.setStrokeWidth(strokeWidth);
		} else {
			modified |= width != strokeWidth;
			strokeWidth = width;
			strokePaint.setStrokeWidth(strokeWidth);
		}
	}

	/**
	 * Only the paint and the line height change here; bounds and the anchor keep their values
	 * until updateLayout runs.
	 */
	public final void setAlignment(int align) {
		modified |= align != alignment;
		alignment = align;
		textPaint.setTextAlign( alignment == 0 ? Paint.Align.LEFT : (alignment == 1 ? Paint.Align.CENTER : (alignment == 2 ? Paint.Align.RIGHT : Paint.Align.CENTER)));

		if( version == 0 ) measureFirstLine();
		else{
			lineHeight = textPaint.getFontMetrics( null );
		}
	}

	public final void setTextColor(int color) {
		// Changing to or from white resets the highlight mode so drawShape re-evaluates the
		// highlight substitution.
		if (textColor == Color.WHITE || color == Color.WHITE) appliedColorMode = 0;
		modified |= color != textColor;
		textColor = color;
		if (inverted) applyColors(true);
		else {
			textPaint.setColor(textColor);
			textPaint.setAlpha(getAlpha());
		}
	}

	public final void setColor2(int color) {
		// Alias used where only a single color is set.
		setTextColor(color);
	}

	/**
	 * Labels keep no rotation, so the angle is ignored.
	 */
	public final void setAngle( float angle ){}

	@Override
	public final void setFillColor(int color) {
		if (fillColor == Color.WHITE || color == Color.WHITE) appliedColorMode = 0;
		modified |= color != fillColor;
		fillColor = color;
		// drawShape skips the fill rectangle while the fill is transparent.
		hasFill = (fillColor != Color.TRANSPARENT);

		if (inverted) {
			applyColors(true);
		}
		else {
			fillPaint.setColor(fillColor);
			fillPaint.setAlpha(getAlpha());
		}
	}

	@Override
	public final void setOpacity( int value ) {
		super.setOpacity(value);
		// Each paint's alpha is updated in place, so colors set by applyColors or the highlight
		// block remain.
		int alpha = getAlpha();
		textPaint.setAlpha( alpha  );
		fillPaint.setAlpha( alpha  );
		strokePaint.setAlpha( alpha );
	}

	/**
	 * updateBase forces re-measuring; otherwise it happens only when the text changed. With
	 * sizeDidChange the box fits the content exactly and the result is stored as the new
	 * baseBounds. Without it the box is at least baseBounds wide, and at least as tall too unless
	 * autoSize. Center, anchor, boundPoints and the handles are refreshed on every call.
	 */
	public final void updateLayout( boolean updateBase, boolean sizeDidChange ) {

		if(boundPoints == null) {
			boundPoints = new float[8];
		}

		// Re-measure only when forced or when the text changed since the last layout. Otherwise
		// just the center, anchor and boundPoints are refreshed.
		if( updateBase || !text.equals(lastText) ){

			lastText = text;

			layoutDirty = true;

			float fl = measureFirstLine();
			// Measured at the unscaled paint size, so the padding here is 10 page units.
			float lineWidth = measureLinesWidth(fl, 1);

			// Height of n lines: 2 lines, lineHeight 18, spacing 1 and padding 5 give 18 + 18 + 10
			// = 46.
			float lh = lineHeight + (lines.length - 1) * lineHeight * getLineSpacing();
			lh = lh + (verticalPadding * 2);

			float x1, y1;

			// For example, a baseBounds width of 200 with content 150 keeps 200, but with
			// sizeDidChange the width becomes 150.
			if( !sizeDidChange ) x1 = Math.max(this.baseBounds.width(), lineWidth);
			else x1 = lineWidth;
			if( !autoSize && !sizeDidChange ) y1 = Math.max(this.baseBounds.height(), lh);
			else y1 = lh;

			// The left and top edges stay in place, so the box grows or shrinks toward the right
			// and the bottom.
			bounds.right = bounds.left + x1;
			bounds.bottom = bounds.top + y1;

			if( sizeDidChange ) {
				// Resizing by text size makes the fitted box the new minimum.
				baseBounds.set(bounds);
			}

		}
		center.x = bounds.left + bounds.width() / 2f;
		center.y = bounds.top + bounds.height() / 2f;

		updateAnchor();

		// Selection boundPoints sit outside the box by half the stroke width plus the selection
		// padding, so the handles clear the drawn border.
		float offsetX = ((hasStroke)? strokeWidth : 0) / 2f + padding;

		boundPoints[0] = bounds.left - offsetX;
		boundPoints[1] = bounds.top - offsetX;
		boundPoints[2] = bounds.right + offsetX;
		boundPoints[3] = boundPoints[1];
		boundPoints[4] = boundPoints[2];
		boundPoints[5] = bounds.bottom + offsetX;
		boundPoints[6] = boundPoints[0];
		boundPoints[7] = boundPoints[5];

		Annotation2.updateHandles(this, center);

	}


	@Override
	public final boolean isResizable() {
		return true;
	}

	@Override
	public final void updatePoints(){
		// Refreshes positions without forcing a re-measure; it re-measures only if text changed
		// since lastText.
		updateLayout(false, false);
	}

	@Override
	public final Annotation2 copy() {

		// The constructor re-derives the paints and minimum size. The measured state that follows
		// (baseBounds, content size, lastText) is copied over afterward, and the clone starts
		// non-inverted so drawShape reapplies its colors.
		TextLabel clone = new TextLabel(detailId, id, layer, new float[]{bounds.left, bounds.top, bounds.right, bounds.bottom, textAnchor.x, textAnchor.y}, textColor, fillColor, strokeColor, strokeWidth, fontWeight, textSize, fontStyle, text, alignment, hasStroke, opacity, autoSize, zoom, zoomY, lineSpacing, anchor, sourcePageWidth, sourcePageHeight, version);

		// The clone is never selected, whatever state this label is in.
		clone.copyFrom(this);
		clone.selected = false;

		clone.baseBounds.set(baseBounds);
		clone.contentWidth = contentWidth;
		clone.contentHeight = contentHeight;

		clone.lastText = lastText;
		clone.inverted = false;
		// 0 makes the highlight block run on the clone's first non-inverted draw whenever the
		// color mode is non-zero.
		clone.appliedColorMode = 0;

		return clone;
	}

	@Override
	public final void copyTo(Annotation2 dst) {
		// Gives dst its own anchor, bounds, lines array and paint objects, so later changes to one
		// label's paints or geometry leave the other's unchanged.
		dst.copyFrom(this);

		if(dst instanceof TextLabel) {
			TextLabel other = (TextLabel)dst;

			other.textAnchor = new PointF(textAnchor.x, textAnchor.y);
			// bounds is copied, so moving one label leaves the other in place.
			other.bounds = new RectF(bounds);
			other.textColor = textColor;
			other.fillColor = fillColor;
			other.hasFill = fillColor != Color.TRANSPARENT;
			other.strokeColor = strokeColor;
			other.strokeWidth = strokeWidth;
			other.fontWeight = fontWeight;
			other.textSize = textSize;
			other.fontStyle = fontStyle;
			other.text = text;
			other.lines = lines.clone();
			other.lineHeight = lineHeight;
			other.alignment = alignment;
			other.lineSpacing = lineSpacing;
			other.hasStroke = hasStroke;
			other.selected = false;
			other.typeface = Typeface.create(typeface, fontStyle);
			other.autoSize = autoSize;
			other.linePattern = null;
			// A fresh pattern is compiled only when this label has one, matching its null state.
			if (linePattern != null) other.linePattern = Pattern.compile(NL);
			other.lastText = lastText;

			other.textPaint = textPaint == null? null : new TextPaint( textPaint );
			other.fillPaint = fillPaint == null? null : new Paint( fillPaint );
			other.strokePaint = strokePaint == null? null : new Paint( strokePaint );

			other.baseBounds.set(baseBounds);

			other.contentWidth = contentWidth;
			other.contentHeight = contentHeight;

			// Forces the highlight substitution to be re-evaluated on dst's next draw.
			other.appliedColorMode = 0;
		}
	}

	@Override
	public final Object clone() {
		return copy();
	}

	/**
	 * Labels are equal when the base checks pass and the stroke, style, text, spacing and
	 * baseBounds match. With autoSize the bottom edge is not compared, since the height follows
	 * the content.
	 */
	@Override
	public final boolean isSameAs(Annotation2 o) {
		if (!super.isSameAs(o)) return false;
		TextLabel other = (TextLabel) o;
		// Labels differ when hasStroke, stroke color or stroke width differ.
		if (hasStroke != other.hasStroke || strokeColor != other.strokeColor || strokeWidth != other.strokeWidth) return false;
		boolean isEqual = textColor == other.textColor  && fillColor == other.fillColor && alignment == other.alignment &&
				text.equals(other.text) && textSize == other.textSize && fontWeight == other.fontWeight &&
				fontStyle == other.fontStyle && Float.compare( lineSpacing, other.lineSpacing)   == 0 && autoSize == other.autoSize;
		if (isEqual) {
			isEqual = Float.compare( baseBounds.left, other.baseBounds.left  )   == 0 &&
				Float.compare( baseBounds.top, other.baseBounds.top  )   == 0 &&
				Float.compare( baseBounds.right, other.baseBounds.right  )   == 0;

			if (isEqual && !autoSize) return Float.compare( baseBounds.bottom, other.baseBounds.bottom  )   == 0;
		}
		return isEqual;
	}

	/**
	 * Boundary coordinates are divided by xOfs and yOfs into page units. Type 1 tests whether the
	 * label center lies inside the boundary rectangle. Any other type tests each x, y pair of the
	 * path against the box, with the threshold as the probe size.
	 */
	@Override
	public final boolean hitTest(int type, float threshold, float[] boundary, int pathLength, float[] rotatedBoundary,
	                     float xOfs, float yOfs, HitTestResult msc) {

		if( type == 1 ){
			return GeometryUtils.containsPoint( center.x,  center.y, boundary[0] / xOfs, boundary[1] / yOfs, boundary[2] / xOfs, boundary[3] / yOfs);
		} else {
			for ( int i = 0; i < pathLength -1; i+=2 ) {
				if (intersects(boundary[i] / xOfs, boundary[i+1] / yOfs, threshold / xOfs, threshold / yOfs ))
					return true;
			}
			return false;
		}

	}

	/**
	 * Writes the six values counted by getPointCount, in the order the constructor reads coords.
	 */
	@Override
	public final int getPoints(float[] handles) {
		handles[0] = bounds.left;
		handles[1] = bounds.top;
		handles[2] = bounds.right;
		handles[3] = bounds.bottom;
		handles[4] = textAnchor.x;
		handles[5] = textAnchor.y;
		return 6;
	}

	@Override
	public final float distanceTo(float qx, float qy) {
		// Straight-line distance from the box center, not from its nearest edge.
		float dx = center.x - qx;
		float dy = center.y - qy;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public final int getFillColor() {
		return fillColor;
	}

	public final int getTextColor() {
		return textColor;
	}

	@Override
	public final float getLeft() {
		// While dragging, the live bounds are reported instead of the base position.
		return dragging ? bounds.left : super.getLeft();
	}

	@Override
	public final float getTop() {
		return dragging ? bounds.top : super.getTop();
	}

	@Override
	public final boolean intersectsRect(float selLeft, float selTop, float selRight, float selBottom) {
		// The box is grown by half the stroke width on each side, so a drawn border counts as part
		// of the label.
		float offsetX = (hasStroke)? strokeWidth/2f : 0;
		return GeometryUtils.intersects( bounds.left - offsetX, bounds.top - offsetX, bounds.right + offsetX, bounds.bottom +  offsetX, selLeft, selTop, selRight, selBottom);
	}

	@Override
	public final boolean intersects(float cx, float cy, float width, float height) {
		float offsetX = (hasStroke)? strokeWidth / 2f : 0;
		// A zero width tests the point alone; otherwise it tests a width-by-height rectangle
		// centered on cx, cy.
		return width == 0?
			GeometryUtils.containsPoint(cx, cy, bounds.left + offsetX, bounds.top + offsetX, bounds.right + offsetX, bounds.bottom + offsetX) :
			GeometryUtils.intersects(cx - width / 2f, cy - height / 2f, cx + width / 2f, cy + height / 2f, bounds.left + offsetX, bounds.top + offsetX, bounds.right + offsetX, bounds.bottom + offsetX);

	}

	@Override
	public final void move(float msx, float msy, boolean update) {
		// The shift puts the center at the pointer plus the drag offset, and bounds, anchor,
		// center and baseBounds move by the same amount so they stay aligned.
		float dx = msx - center.x + dragOffsetX;
		float dy = msy - center.y + dragOffsetY;
		bounds.offset(dx, dy);
		textAnchor.offset(dx, dy);

		center.offset(dx,dy);
		baseBounds.offset(dx, dy);

		if (update) {
			if (existsOnPage) {
				AnnotationRenderer mapRenderer = renderer;
				// The renderer gets a rectangle with y flipped against sourcePageHeight.
				if (mapRenderer != null) mapRenderer.setRect(bounds.left, sourcePageHeight - bounds.bottom, bounds.right, sourcePageHeight - bounds.top);
			}
			// Recomputes boundPoints and the handles for the new position without re-measuring.
			updateLayout(false,false);

		}
		modified = true;
	}


	@Override
	public final void draw(Canvas canvas, Paint handlePaint, Paint selectedFillPaint, boolean dash,
	                      boolean idle, PageView pageView, float mapWidth, float mapHeight, int xOrigin, int yOrigin, Paint boundsPaint) {

		// The fill, stroke and text are drawn first, so the selection outline and handles appear
		// on top.
		drawShape(canvas, AppSettings.invertColors, idle, pageView, mapWidth, mapHeight, xOrigin, yOrigin);

		// Page-to-view factors: a mapWidth of 1000 with sourcePageWidth 600 and xOrigin 100 gives
		// 2. A page size of zero falls back to 1.
		float xM = sourcePageWidth > 0 ?  mapWidth / (sourcePageWidth - xOrigin) : 1;
		float yM = sourcePageHeight > 0 ? mapHeight / (sourcePageHeight - yOrigin) : 1;

		float boundsWidth = bounds.width();
		float boundsHeight = bounds.height();

		// An autoSize label outlines its measured content rather than its stored box.
		if( autoSize ){
			boundsWidth = contentWidth;
			boundsHeight = contentHeight;
		}

		drawnBounds.set( bounds.left * xM, bounds.top * yM, (bounds.left + boundsWidth) * xM, (bounds.top + boundsHeight) * yM );

		if ((hovered) || (dash && selected && !editing && !dragging)) {
			float sw = boundsPaint.getStrokeWidth();
			// The shared bounds paint is widened by the scaled stroke so the outline clears the
			// border, then restored so other annotations draw unchanged.
			if (hasStroke) boundsPaint.setStrokeWidth(sw + strokeWidth * xM);
			canvas.drawRect(drawnBounds, boundsPaint);
			if (hasStroke) boundsPaint.setStrokeWidth(sw);
		}

		if ( dash && selected && !editing && !dragging ) {
			// The last two flags are false for autoSize labels, matching getHandleAt, which
			// refuses the top and bottom edge handles.
			AnnotationBase.drawHandles(canvas, this, handlePaint, selectedFillPaint, !autoSize, !autoSize, xM, yM );
		} else {
			if ( !hasStroke && editing ) {
				// While editing a label with no border, its box is outlined with the stroke paint
				// so it stays visible.
				canvas.drawRect(drawnBounds, this.strokePaint);
			}
		}

	}

	public final float getDrawingOffset() {
		return 0;
	}

	@Override
	public final void drawShape(Canvas canvas, boolean invert, boolean idle, DrawContext drawContext, float mapWidth, float mapHeight, int xOrigin, int yOrigin) {

		float xM = sourcePageWidth > 0 ?  mapWidth / (sourcePageWidth - xOrigin) : 1;
		float yM = sourcePageHeight > 0 ? mapHeight / (sourcePageHeight - yOrigin) : 1;

		// Any change in scale invalidates the measured content size.
		if( scaleX != xM || scaleY != yM || uniformScale != Math.min( xM, yM ) ) layoutDirty = true;

		scaleX = xM;
		scaleY = yM;

		uniformScale = Math.min( scaleX, scaleY );

		// Colors are inverted or restored only when the requested state differs from the current
		// one.
		if (this.inverted != invert ) applyColors(invert);
		// Highlight colors only replace white text or white fill, and only when colors are not
		// inverted. Setting appliedColorMode to 0 or -1 elsewhere forces this block to run
		// again on the next draw.
		if (!invert && appliedColorMode != AppSettings.colorMode) {
			appliedColorMode = AppSettings.colorMode;
			int experimentTextColor = textColor;
			int experimentFillColor = fillColor;
			// Modes 1 to 3 use fixed colors, mode 4 the user's custom color, and any other mode
			// keeps the stored colors.
			if (appliedColorMode == 1 ) {
				experimentTextColor = experimentFillColor = -3375;
			} else if (appliedColorMode == 2 ) {
				experimentTextColor = experimentFillColor = -2500135;
			} else if (appliedColorMode == 3) {
				experimentTextColor = experimentFillColor = -2171137;
			} else if (appliedColorMode == 4) {
				experimentTextColor = experimentFillColor = AppSettings.customColor;
			}
			if (textColor == Color.WHITE) {
				textPaint.setColor(experimentTextColor);
				textPaint.setAlpha(getAlpha());
			}
			if (hasFill && fillColor == Color.WHITE) {
				fillPaint.setColor(experimentFillColor);
				fillPaint.setAlpha(getAlpha());
			}
		}

		float boundsWidth = bounds.width();
		float boundsHeight = bounds.height();


		// The paint size is scaled only for this measurement and restored below, so textSize and
		// the paint stay in page units between draws.
		if( layoutDirty ){

			float x = textPaint.getTextSize();
			textPaint.setTextSize( x * uniformScale );		//set the scaled text size to make accurate measurements

			float firstLine = textPaint.measureText( lines.length > 0 ? lines[0] : "j" );
			float lineWidth = measureLinesWidth(firstLine, uniformScale);

			// Content is never narrower than the scaled baseBounds width.
			lineWidth = Math.max(lineWidth, baseBounds.width() * uniformScale) ;

			float lineH = cachedLineHeight;
			float scaledSize = x * uniformScale;
			// Versions above 0 read the font metrics only when the scaled size changed; version 0
			// uses the unscaled lineHeight from glyph bounds.
			if (version > 0 && scaledSize != cachedTextSize) {
				cachedTextSize = scaledSize;
				lineH = cachedLineHeight = textPaint.getFontMetrics(null);
			} else if (version == 0) {
				lineH = lineHeight;
			}

			float lh = lineH + (lines.length -1) * lineH * getLineSpacing();
			// Padding is scaled by yM while the lines use uniformScale, so on a non-uniform scale
			// the two can differ.
			lh = lh + (verticalPadding * 2 * yM );
			if (!autoSize) lh = Math.max(lh, this.baseBounds.height() * uniformScale);

			// Divided back into page units, because every use multiplies them by the current
			// scale.
			contentWidth = lineWidth / uniformScale;
			contentHeight = lh / uniformScale;

			textPaint.setTextSize( x );
			layoutDirty = false;
		}

		// An autoSize box grows to fit its content but never shrinks below the stored bounds.
		if( autoSize ){
			boundsWidth = ( contentWidth > boundsWidth ) ?  contentWidth: boundsWidth;
			boundsHeight = ( contentHeight > boundsHeight ) ? contentHeight: boundsHeight;
		}

		// Horizontal anchor inset by 5 px on left and right alignment (the editor shifts a tapped box
		// left by 5 px for it).
		if( alignment == 1 ) textX = bounds.left * xM + boundsWidth * uniformScale / 2f;
		else{
			if( alignment == 0 ) textX = bounds.left * xM + 5f;
			else textX = bounds.left * xM + boundsWidth * uniformScale - 5f;
		}

		// The origin is scaled per axis, while the size is scaled uniformly to match the text.
		drawnBounds.set( bounds.left * xM, bounds.top * yM, bounds.left * xM + boundsWidth * uniformScale, bounds.top * yM + boundsHeight * uniformScale );

		if( hasFill ) canvas.drawRect( drawnBounds, fillPaint );

		if( hasStroke ){
			// The border is at least 1 view pixel wide, however far the view is zoomed out.
			strokePaint.setStrokeWidth( Math.max(1, strokeWidth * xM) );
			canvas.drawRect( drawnBounds, strokePaint );
		}

		// A hidden text still draws its fill and border.
		if( textHidden ) return;

		float x = textPaint.getTextSize();
		textPaint.setTextSize( x * uniformScale );
		float lineH = cachedLineHeight;
		float scaledSize = x * uniformScale;
		if (version > 0 && scaledSize != cachedTextSize) {
			cachedTextSize = scaledSize;
			lineH = cachedLineHeight = textPaint.getFontMetrics(null);
		} else if (version == 0) {
			lineH = lineHeight;
		}

		// First baseline: lineH 24, top 100, padding 0 and scaleY 1 give 24 - 4 + 100 = 120. Each
		// later line moves down by lineH times the spacing.
		float curY = lineH - lineH/6 + ((bounds.top + verticalPadding) * scaleY);
		for (String line : lines) {
			canvas.drawText(line, textX, curY, textPaint);
			curY += ( lineH * getLineSpacing() );
		}

		// The unscaled paint size is restored so later measurements in page units stay correct.
		textPaint.setTextSize( x );

	}

	@Override
	public final int getPointCount() {
		return 6;
	}

	/**
	 * The handles are 2, 4, 6 and 8 for the corners, 3 and 7 for the top and bottom edges, and 5
	 * and 9 for the right and left edges. When a handle is grabbed, baseBounds is set to the
	 * current bounds on the axis that handle drags (both axes for a corner), so the resize starts
	 * from the box as shown. An autoSize label turns edge handles 3 and 7 into 0.
	 */
	@Override
	public final int getHandleAt(float tapX, float tapY) {
		int handle = AnnotationBase.findHandle(this, tapX, tapY, !autoSize);
		if (autoSize) {
			if (handle == 3 || handle == 7) return 0; // disabled for Label
		}
		if( handle == 3 || handle == 7 ) {
			baseBounds.top = bounds.top;
			baseBounds.bottom = bounds.bottom;
		}
		else if( handle == 5 || handle == 9 ){
			baseBounds.left = bounds.left;
			baseBounds.right = bounds.right;
		}
		else{
			baseBounds.left = bounds.left;
			baseBounds.right = bounds.right;
			baseBounds.top = bounds.top;
			baseBounds.bottom = bounds.bottom;
		}
		return handle;
	}

	public final int getScaledTextSize(float zoom) {
		// Returns the on-screen text size: textSize 12, uniformScale 2 and zoom 1.5 give 36.
		// Before the first draw it uses textSize*zoom.
		return uniformScale != 0.0f? Math.max(Math.round(textSize * uniformScale * zoom), 1) : (int)(textSize * zoom);
	}

	@Override
	public final void resize(float touchX, float touchY, int handle, boolean update) {

		float dx = touchX - center.x + dragOffsetX;
		float dy = touchY - center.y + dragOffsetY;

		// For autoSize, a corner drag changes the text size: the change in that corner's distance
		// from the center is added to dragRemainder, and each whole unit changes textSize by one
		// view pixel, 1/uniformScale. A remainder of 2.4 adds 2/uniformScale and keeps 0.4.
		if( autoSize ){

				float currentDist = GeometryUtils.distance(bounds.left, bounds.top, center.x, center.y);

				if (handle == 2) {
					dragRemainder += GeometryUtils.distance(bounds.left + dx, bounds.top + dy, center.x, center.y) - currentDist;
				} else if (handle == 4) {
					dragRemainder += GeometryUtils.distance(bounds.right + dx, bounds.top + dy, center.x,center.y) - currentDist;
				} else if (handle == 6) {
					dragRemainder += GeometryUtils.distance(bounds.right + dx, bounds.bottom + dy, center.x, center.y) - currentDist;
				} else if (handle == 8) {
					dragRemainder += GeometryUtils.distance(bounds.left + dx, bounds.bottom + dy,  center.x, center.y) - currentDist;
				} else {
					// Edge handles and 0 do nothing on an autoSize label.
					return;
				}

				boolean applied = false;
				while (dragRemainder >= 1f) {
					dragRemainder--;
					textSize += 1f / uniformScale;
					applied = true;
				}
				while (dragRemainder <= -1f) {
					dragRemainder++;
					textSize -= 1f / uniformScale;
					applied = true;
				}
				if (applied) {
					textPaint.setTextSize(textSize);

					if( version == 0 ) measureFirstLine();
					else{
						lineHeight = textPaint.getFontMetrics( null );
					}

					float right = bounds.right;
					float bottom = bounds.bottom;
					// Fits the box to the new text size and makes it the new baseBounds.
					updateLayout(true,true);

					// keep the label centered while it grows or shrinks
					float shiftX = -(bounds.right - right) / 2f;
					float shiftY = -(bounds.bottom - bottom) / 2f;

					bounds.offset(shiftX, shiftY);
					baseBounds.offset(shiftX, shiftY);

					// Recomputes center, anchor and boundPoints after the shift, without
					// re-measuring.
					updateLayout(false,false);
				}

				updateDragPosition(touchX, touchY);

		}
		else{

			// Each handle moves only the edges it owns, in both bounds and baseBounds, so the
			// user-set size follows the drag.
			if (handle == 2) {
				bounds.left += dx;
				bounds.top += dy;
				baseBounds.left += dx;
				baseBounds.top += dy;
			}
			else if (handle == 3) {
				bounds.top += dy;
				baseBounds.top += dy;
			}
			else if (handle == 4) {
				bounds.right += dx;
				bounds.top += dy;

				baseBounds.right += dx;
				baseBounds.top += dy;
			}
			else if( handle == 5 ){
				bounds.right += dx;
				baseBounds.right += dx;
			}
			else if (handle == 6) {
				bounds.right += dx;
				bounds.bottom += dy;


				baseBounds.right += dx;
				baseBounds.bottom += dy;
			}
			else if (handle == 7) {
				bounds.bottom += dy;
				baseBounds.bottom += dy;
			}
			else if (handle == 8) {
				bounds.left += dx;
				bounds.bottom += dy;


				baseBounds.left += dx;
				baseBounds.bottom += dy;
			}
			else if( handle == 9 ){
				bounds.left += dx;

				baseBounds.left += dx;
			}
			else return;

			// Minimum box: one "w" wide and one "j"'s width tall, at the unscaled text size.
			float minW = textPaint.measureText( "w" );
			if (bounds.width() < minW) bounds.right = bounds.left + minW;
			float minH = textPaint.measureText( "j" );
			if (bounds.height() < minH) bounds.bottom = bounds.top + minH;

			if (baseBounds.width() < minW) baseBounds.right = baseBounds.left + minW;
			if (baseBounds.height() < minH) baseBounds.bottom = baseBounds.top + minH;

			// On the final update the box is normalized and fully re-laid out. During the drag
			// only the center and anchor follow, so the text is not re-measured on every move.
			if (update) {
				Annotation2.normalizeRect(bounds);
				Annotation2.normalizeRect(baseBounds);
				updateLayout(true, false);
			} else {
				center.x = bounds.left + bounds.width() / 2f;
				center.y = bounds.top + bounds.height() / 2f;
				updateAnchor();

				updateDragPosition(touchX, touchY);
			}
		}
		modified = true;
	}

	/** A text's size is its text size at the given page scale. */
	@Override
	public int getScaledSize(float scale) {
		// For example, textSize 12 at scale 1.5 gives 18.
		return Math.round(this.textSize * scale);
	}

	// Set by the annotation editor's underline toggle and copied to the text tool.
	public boolean underline;
}
