/*
 * Walks the text pieces of an SVG text element in one of two modes set by the constructor. Mode 0
 * appends each piece's glyph outline to a given Path for use as a clip; mode 1 unions each piece's
 * bounds into a RectF. In both modes, offset advances by each piece's measured width, so pieces
 * lie left to right along the baseline.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public final class SvgTextBoundsCalculator extends TextProcessor {
	public final FontLoader renderer;
	public final int mode;
	/**
	 * Holds a Path in mode 0 and a RectF in mode 1, and is cast to the right type on each use.
	 */
	public final Object path;
	public final float baselineY;
	public float offset;

	public SvgTextBoundsCalculator(final FontLoader renderer, final float x, final float y) {
		super();
		mode = 1;
		this.renderer = renderer;
		this.path = new RectF();
		this.offset = x;
		this.baselineY = y;
	}

	public SvgTextBoundsCalculator(final FontLoader renderer, final float startx, final float starty, final Path path) {
		super();
		mode = 0;
		this.renderer = renderer;
		this.offset = startx;
		this.baselineY = starty;
		this.path = path;
	}

	@Override
	public final boolean acceptChild(final SvgTextChild textchild) {
		switch (mode) {
		case 0:
			if (!(textchild instanceof TextPathElement))
				return true;

			Log.w("SVGAndroidRenderer", "Using <textPath> elements in a clip path is not supported.");
			return false;
		default:
			if (!(textchild instanceof TextPathElement))
				return true;

			final var tref = (TextPathElement) textchild;
			// A textPath adds the bounds of the path it refers to, after applying that path's own
			// transform; a missing reference only produces a warning.
			final var ref = textchild.document.getElementById(tref.href);
			if (ref == null)
				FontLoader.warn("TextPath path reference '%s' not found", tref.href);
			else {
				final var path = (PathElement) ref;
				final var pathObj = new PathConverter(path.definition);
				final Matrix matrix = path.transform;
				if (matrix != null) pathObj.path.transform(matrix);
				final var bounds = new RectF();
				pathObj.path.computeBounds(bounds, true);
				((RectF) this.path).union(bounds);
			}
			return false;
		}
	}

	@Override
	public final void processText(final String text) {
		switch (mode) {
		case 0:
			if (this.renderer.isVisible()) {
				final var pathSection = new Path();
				this.renderer.state.paint.getTextPath(text, 0, text.length(), this.offset, this.baselineY, pathSection);
				((Path) path).addPath(pathSection);
			}
			// offset advances even when the text is not visible, so later pieces keep their
			// positions.
			this.offset += this.renderer.state.paint.measureText(text);
			return;
		default:
			if (this.renderer.isVisible()) {
				final Rect bounds = new Rect();
				this.renderer.state.paint.getTextBounds(text, 0, text.length(), bounds);
				final var rect = new RectF(bounds);
				// getTextBounds measures relative to the origin, so the rectangle is shifted to
				// the current offset and baseline.
				rect.offset(this.offset, this.baselineY);
				((RectF) this.path).union(rect);
			}
			this.offset += this.renderer.state.paint.measureText(text);
			return;
		}
	}
}
