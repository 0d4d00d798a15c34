/*
 * Holds one annotation's content, which is a raster bitmap, a parsed SVG or text, together with
 * the paint, colour, opacity, size and placement used to draw it. A constructor or fromFile fixes
 * sourceType, which picks the branch taken in draw, setSize, reload and toBitmap. Size changes go
 * through setSize, which re-renders the SVG into the cached Picture, reloads the bitmap at a new
 * scale or re-measures the text. Colour and inversion changes update the paint, its colour filter
 * and the inverted bitmap copy. release drops loaded content and clears loaded so that a later
 * reload fetches it again from path.
 */
package unnamed;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class AnnotationData {
	/**
	 * textSize divided by this gives the drawing scale, so a textSize of 24 renders SVGs and loads
	 * bitmaps at 2x.
	 */
	private static final float SVG_BASE_SIZE = 12.0f;

	/**
	 * Values stored in sourceType; draw, setSize, reload and toBitmap each branch on them.
	 */
	private static final int SOURCE_BITMAP = 0;
	private static final int SOURCE_SVG = 1;
	private static final int SOURCE_TEXT = 2;

	public Bitmap bitmap;
	public Bitmap invertedBitmap;
	public boolean centered;
	public float contentWidth;
	public float contentHeight;
	/**
	 * draw multiplies these by the canvas width and height to find the anchor point, while
	 * renderPicture and setSize also use them as size factors; -1 means unset.
	 */
	public float targetWidth;
	public float targetHeight;
	public int width;
	public int height;

	public Picture picture;

	public String text;
	public Paint paint;
	public boolean inverted;
	public Typeface typeface;
	public int sourceType;
	public SVG svg;
	public float textSize;
	public float scale;
	public String path;
	/**
	 * Last colour applied to the paint, so an SVG is re-rendered only when the applied colour
	 * really changes.
	 */
	public int lastColor;
	public boolean loaded;
	public int opacity;
	public int color;
	public float offsetX;
	public float offsetY;
	public int flags;
	public int textQuality;

	public AnnotationData(String path, Bitmap bitmap, float textSize) {
		this.text = "";
		this.scale = 1;
		this.opacity = 100;
		this.targetWidth = -1f;
		this.targetHeight = -1f;
		this.textQuality = 3;
		this.path = path;
		this.sourceType = SOURCE_BITMAP;
		this.bitmap = bitmap;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.textSize = textSize;
		// A null bitmap is accepted and gives a 0x0 size; draw then shows the error mark.
		width = bitmap != null ? bitmap.getWidth() : 0;
		height = bitmap != null ? bitmap.getHeight() : 0;
		loaded = true;
	}

	/**
	 * Parses the SVG at path. A missing file or a parse failure still returns an SVG-type
	 * annotation with a null svg, which draws as the error mark and reports isMissing.
	 */
	public static AnnotationData fromFile(String path, float size) {
		try {
			FileInputStream input = new FileInputStream(path);
			try {
				SVG svg = SVG.getFromInputStream(input);
				return new AnnotationData(path, svg, size);
			} finally {
				// The stream is closed on every path out of the parse, including a parse
				// exception; a failure to close is ignored.
				try {
					input.close();
				} catch (IOException ignored) {
				}
			}
		} catch (FileNotFoundException e) {
			return new AnnotationData(path, (SVG) null, size);
		} catch (SVGParseException e) {
			e.printStackTrace();
			return new AnnotationData(path, (SVG) null, size);
		}
	}

	public AnnotationData(String path, SVG svg, float size) {
		this.text = "";
		this.scale = 1;
		this.opacity = 100;
		this.targetWidth = -1f;
		this.targetHeight = -1f;
		this.textQuality = 3;
		this.path = path;
		this.sourceType = SOURCE_SVG;
		this.svg = svg;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		// Without an svg, contentWidth and contentHeight stay 0 and renderPicture returns early,
		// so width and height stay 0.
		if (this.svg != null) {
			loadSvgSize();
		}
		// textSize is still 0 here, so any non-zero size passes setSize's change check and renders
		// the picture.
		setSize(size);
		loaded = true;
	}

	public AnnotationData(String text, Typeface typeface, float size, int color, int quality) {
		this.scale = 1;
		this.path = "";
		this.opacity = 100;
		this.targetWidth = -1f;
		this.targetHeight = -1f;
		this.textQuality = 3;
		this.typeface = typeface;
		this.sourceType = SOURCE_TEXT;
		this.text = text;
		this.textSize = size;
		this.paint = new Paint();
		this.paint.setTypeface(typeface);
		this.paint.setTextSize(size);
		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.BLACK);
		this.color = Color.BLACK;
		Rect bounds = new Rect();
		// Only the first character is measured (end index 1), so text must be non-empty. The
		// negated left and top bounds become offsets that put the glyph's top-left at the draw
		// point.
		this.paint.getTextBounds(text, 0, 1, bounds);
		this.width = bounds.width();
		this.height = bounds.height();
		this.offsetX = -bounds.left;
		this.offsetY = -bounds.top;
		this.flags = color;
		this.textQuality = quality;
		loaded = true;
	}

	public AnnotationData() {
	}

	/**
	 * Builds the RGB-inverted copy of the bitmap that draw uses while inverted is set. It returns
	 * early while color is non-zero; in that case setColor tints the bitmap through the paint's
	 * colour filter.
	 */
	public final void updateInvertedBitmap() {
		if (this.color != 0) {
			return;
		}
		// The previous copy is recycled before it is replaced, so no caller may keep drawing an
		// older invertedBitmap.
		if (invertedBitmap != null) {
			invertedBitmap.recycle();
		}
		if (bitmap == null || !inverted) {
			invertedBitmap = null;
		} else {
			Bitmap.Config config = bitmap.getConfig();
			// Falls back to ARGB_8888 when the bitmap has no config, and asks for a mutable copy
			// so setPixels can write to it.
			Bitmap inverted = bitmap.copy(config != null ? config : Bitmap.Config.ARGB_8888, true);
			int width = inverted.getWidth();
			int height = inverted.getHeight();
			int[] pixels = new int[width * height];
			inverted.getPixels(pixels, 0, width, 0, 0, width, height);
			for (int i = 0; i < pixels.length; i++) {
				// XOR with 0xffffff flips the red, green and blue bits and keeps alpha; for
				// example 0xFF102030 becomes 0xFFEFDFCF.
				pixels[i] = pixels[i] ^ 0xffffff;
			}
			inverted.setPixels(pixels, 0, width, 0, 0, width, height);
			invertedBitmap = inverted;
		}
	}

	@Override
	public final AnnotationData clone() {
		AnnotationData copy = new AnnotationData();
		copy.bitmap = bitmap;
		copy.invertedBitmap = invertedBitmap;
		copy.picture = picture;
		copy.sourceType = sourceType;
		copy.text = text;
		copy.textSize = textSize;
		copy.width = width;
		copy.height = height;
		copy.paint = paint != null ? new Paint(paint) : null;
		copy.inverted = inverted;
		copy.typeface = typeface;
		copy.svg = svg;
		copy.contentWidth = contentWidth;
		copy.contentHeight = contentHeight;
		copy.targetWidth = targetWidth;
		copy.targetHeight = targetHeight;
		copy.scale = scale;
		copy.path = path;
		copy.flags = flags;
		copy.loaded = loaded;
		copy.opacity = opacity;
		copy.centered = centered;
		copy.color = color;
		copy.offsetX = offsetX;
		copy.offsetY = offsetY;
		copy.textQuality = textQuality;
		return copy;
	}

	public final void renderPicture() {
		if (svg == null) {
			return;
		}
		// Example: textSize 24 gives baseScale 2. A 32x16 document with no targets set records at
		// 64x32; with targetWidth 0.5 it records at 32x32.
		float baseScale = this.textSize / SVG_BASE_SIZE;
		float scaleWidth = baseScale;
		float scaleHeight = baseScale;
		if (targetWidth > 0f) {
			scaleWidth *= targetWidth;
		}
		if (targetHeight > 0f) {
			scaleHeight *= targetHeight;
		}
		// Adding 0.5f before the cast rounds a positive size to the nearest pixel.
		width = (int) (contentWidth * scaleWidth + 0.5f);
		height = (int) (contentHeight * scaleHeight + 0.5f);
		try {
			picture = new Picture();
			Canvas canvas = picture.beginRecording(width, height);
			RenderOptions options = new RenderOptions().viewPort(0.0f, 0.0f, width, height);
			// The CSS forces every element's fill and stroke to the RGB part of color, so
			// 0xFFFF0000 gives #FF0000; transparency comes from opacity in draw instead.
			options.css(String.format("* { fill: #%06X; stroke: #%06X; }", color & 0xFFFFFF, color & 0xFFFFFF));
			svg.renderToCanvas(canvas, options);
			picture.endRecording();
		} catch (Exception e) {
			picture = null;
		}
	}

	public final void draw(Canvas canvas, float width, float height) {
		// sameTarget is true when targetWidth equals targetHeight, including when both are unset;
		// only then is no axis stretched.
		boolean sameTarget = AppUtils.equalsWithPrecision(targetWidth, targetHeight, 4);
		float scale = this.scale;
		float scaleY = scale;
		// Example: scale 1, targetWidth 0.5 and targetHeight 0.25 give scale 2 and scaleY 1, which
		// stretches x by the target ratio. Positions below are divided by these factors so the
		// anchor lands at the same canvas point.
		if (!AppUtils.equalsWithPrecision(scale, 1.0f, 4) || !sameTarget) {
			canvas.save();
			if (!sameTarget) {
				if (targetWidth > targetHeight) {
					scale *= targetWidth / targetHeight;
				} else {
					scaleY *= targetHeight / targetWidth;
				}
			}
			canvas.scale(scale, scaleY);
		}

		if (sourceType == SOURCE_BITMAP) {
			Bitmap bitmap = this.inverted && invertedBitmap != null ? invertedBitmap : this.bitmap;
			if (bitmap != null) {
				try {
					if (centered) {
						// Centring subtracts half the content size from the anchor before undoing
						// the canvas scale.
						canvas.drawBitmap(bitmap, (targetWidth * width - this.width / 2.0f) / scale, (targetHeight * height - this.height / 2.0f) / scaleY, paint);
					} else {
						canvas.drawBitmap(bitmap, targetWidth * width / scale, targetHeight * height / scaleY, paint);
					}
				} catch (RuntimeException ignored) {
					drawErrorMark(canvas, targetWidth * width / scale, targetHeight * height / this.scale);
				}
			} else {
				drawErrorMark(canvas, targetWidth * width / scale, targetHeight * height / scaleY);
			}
		} else if (sourceType == SOURCE_SVG) {
			if (picture != null) {
				try {
					// The outer save is undone in finally even if drawing throws. The
					// saveLayerAlpha layer is popped first, so the two restores pair up; opacity
					// 50 gives a layer alpha of 127.
					canvas.save();
					if (opacity != 100) {
						canvas.saveLayerAlpha(null, (int) (opacity * 2.55f));
					}
					if (centered) {
						canvas.translate((width * targetWidth - this.width / 2.0f) / scale, (height * targetHeight - this.height / 2.0f) / scaleY);
					} else {
						canvas.translate(width * targetWidth / scale, height * targetHeight / scaleY);
					}
					canvas.drawPicture(picture);
					if (opacity != 100) {
						canvas.restore();
					}
				} finally {
					canvas.restore();
				}
			} else {
				drawErrorMark(canvas, targetWidth * width / scale, targetHeight * height / scaleY);
			}
		} else if (sourceType == SOURCE_TEXT) {
			if (typeface != null) {
				// At textQuality 3 or more, offsetX and offsetY are added after the division, so
				// the canvas scale stretches them too. Below 3 they are divided together with the
				// position and stay in unscaled units.
				if (textQuality >= 3) {
					if (centered) {
						canvas.drawText(text, (width * targetWidth - this.width / 2.0f) / scale + offsetX, (height * targetHeight - this.height / 2.0f) / scaleY + offsetY, paint);
					} else {
						canvas.drawText(text, width * targetWidth / scale + offsetX, height * targetHeight / scaleY + offsetY, paint);
					}
				} else if (centered) {
					canvas.drawText(text, (width * targetWidth - this.width / 2.0f + offsetX) / scale, (height * targetHeight - this.height / 2.0f + offsetY) / scaleY, paint);
				} else {
					canvas.drawText(text, (width * targetWidth + offsetX) / scale, (height * targetHeight + offsetY) / scaleY, paint);
				}
			} else {
				drawErrorMark(canvas, targetWidth * width / scale, targetHeight * height / this.scale);
			}
		}

		// This tests this.scale because the local scale may have been multiplied above; it mirrors
		// the earlier check so the canvas.save is restored exactly once.
		if (!AppUtils.equalsWithPrecision(this.scale, 1.0f, 4) || !sameTarget) {
			canvas.restore();
		}
	}

	/**
	 * Draws a red "!" at the given point using the shared paint, then restores the paint's colour
	 * and text size so later draws are unaffected. When centered, the mark shifts left by half the
	 * glyph width.
	 */
	public final void drawErrorMark(Canvas canvas, float x, float y) {
		int color = paint.getColor();
		float textSize = paint.getTextSize();
		paint.setTextSize(AppSettings.density * 30.0f);
		paint.setColor(Color.RED);
		if (centered) {
			canvas.drawText("!", (-paint.measureText("!") / 2.0f) + x, y, paint);
		} else {
			canvas.drawText("!", x, y, paint);
		}
		paint.setColor(color);
		paint.setTextSize(textSize);
	}

	/**
	 * Clearing loaded is what lets reload fetch the content again; a text annotation keeps its
	 * text and typeface.
	 */
	public final void release() {
		if (bitmap != null) {
			bitmap = null;
		}
		paint.setColorFilter(null);
		svg = null;
		loaded = false;
	}

	public final Bitmap toBitmap() {
		Bitmap result;
		// The thumbnail edge is 24 density units, rounded; for example, 48 pixels at density 2.
		int bitmapSize = (int) (AppSettings.density * 24 + 0.5f);
		if (sourceType == SOURCE_TEXT) {
			Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			paint.setTextSize(AppSettings.density * 30.0f);
			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			int textHeight = bounds.height();
			int textWidth = bounds.width();
			float scale = 1.0f;
			// Text larger than the square shrinks uniformly by the tighter ratio; bounds of 96x60
			// in a 48-pixel square give scale 0.5.
			if (textHeight > bitmapSize || textWidth > bitmapSize) {
				scale = Math.min(bitmapSize / (float) textHeight, bitmapSize / (float) textWidth);
				canvas.scale(scale, scale);
			}
			float x = -bounds.left;
			float y = -bounds.top;
			// The translation offsets the text by its negated left and top bounds plus half the
			// spare room on each axis.
			canvas.translate(x + ((bitmapSize - bounds.width() * scale) / 2.0f), y + ((bitmapSize - bounds.height() * scale) / 2.0f));
			canvas.drawText(text, 0, 0, paint);
			// Puts back the text size that setSize uses, because the thumbnail changed it to
			// density*30.
			if (targetWidth > 0 || targetHeight > 0) {
				paint.setTextSize(textSize * Math.min(targetWidth, targetHeight));
			} else {
				paint.setTextSize(textSize);
			}
			result = bitmap;
		} else if (svg != null) {
			if (width <= 0 || height <= 0) {
				result = null;
			} else {
				int outputHeight = bitmapSize;
				// The longer side gets the full edge and the other side shrinks in proportion;
				// content of 100x50 with a 48 edge gives 48x24.
				if (width > height) {
					outputHeight = (int) ((height / (float) width) * bitmapSize);
				} else if (height > width) {
					bitmapSize = (int) (bitmapSize * (width / (float) height));
				}
				// A very thin shape can round a side down to 0, which createBitmap cannot take, so
				// null is returned instead.
				if (bitmapSize <= 0 || outputHeight <= 0) {
					result = null;
				} else {
					Bitmap bitmap = Bitmap.createBitmap(bitmapSize, outputHeight, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					svg.renderToCanvas(canvas);
					result = bitmap;
				}
			}
		} else if (bitmap != null) {
			int bmpWidth = bitmap.getWidth();
			int bmpHeight = bitmap.getHeight();
			int outputHeight;
			if (bmpWidth > bmpHeight) {
				// A 200x100 bitmap with a 48 edge scales to 48x24, and a 100x200 one scales to
				// 24x48.
				outputHeight = (int) ((bmpHeight / (float) bmpWidth) * bitmapSize);
			} else if (bmpHeight > bmpWidth) {
				outputHeight = bitmapSize;
				bitmapSize = (int) (bitmapSize * (bmpWidth / (float) bmpHeight));
			} else {
				outputHeight = bitmapSize;
			}
			result = DisplayUtils.scaleBitmap(this.bitmap, bitmapSize, outputHeight, false);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * The size falls back from the document's width and height, to the viewBox, to a square of 32
	 * density units. A viewBox is set when none exists, and the document size is then made 100% so
	 * it follows the viewport that renderPicture passes.
	 */
	public final void loadSvgSize() {
		contentWidth = svg.getDocumentWidth();
		contentHeight = svg.getDocumentHeight();
		if (contentWidth <= 0.0f && svg.getDocumentViewBox() != null) {
			contentWidth = svg.getDocumentViewBox().width();
			contentHeight = svg.getDocumentViewBox().height();
		} else if (contentWidth <= 0.0f) {
			contentWidth = AppSettings.density * 32.0f;
			contentHeight = contentWidth;
		}
		if (svg.getDocumentViewBox() == null) {
			svg.setDocumentViewBox(0.0f, 0.0f, contentWidth, contentHeight);
		}

		try {
			svg.setDocumentWidth("100%");
			svg.setDocumentHeight("100%");
		} catch (Exception ignored) {
		}
	}

	public final void reload() {
		// Content that is already loaded is kept; loading happens only after release or for an
		// instance that never loaded.
		if (loaded) {
			return;
		}
		if (sourceType == SOURCE_BITMAP) {
			float bitmapScale;
			if (targetWidth > 0 && targetHeight > 0) {
				// Uses the same scale rule as setSize; textSize 24 with targets 0.5 and 1.0 loads
				// the bitmap at scale 1.0.
				bitmapScale = Math.min(targetWidth, targetHeight) * (textSize / SVG_BASE_SIZE);
			} else {
				bitmapScale = textSize / SVG_BASE_SIZE;
			}
			bitmap = ClosureTask.instance.loadBitmap(path, bitmapScale);
			if (bitmap != null && color != 0) {
				paint.setColorFilter(new PorterDuffColorFilter(paint.getColor(), PorterDuff.Mode.SRC_ATOP));
			}
		} else if (sourceType == SOURCE_SVG) {
			// Failures to open or parse the SVG are swallowed here.
			try {
				FileInputStream input = new FileInputStream(path);
				svg = SVG.getFromInputStream(input);
				if (svg != null) {
					loadSvgSize();
					renderPicture();
				}
				if (bitmap != null && color != 0) {
					paint.setColorFilter(new PorterDuffColorFilter(paint.getColor(), PorterDuff.Mode.SRC_ATOP));
				}
			} catch (Exception ignored) {
			}
		}
		updateInvertedBitmap();
	}

	public final boolean isMissing() {
		boolean missing = true;
		// Only bitmap and SVG sources can be reported present: the file at path must exist and the
		// matching content must be loaded. Every other source type returns true.
		if (sourceType == SOURCE_BITMAP || sourceType == SOURCE_SVG) {
			File file = new File(path);
			if (file.exists()) {
				if ((sourceType != SOURCE_BITMAP || bitmap != null) && (sourceType != SOURCE_SVG || svg != null)) {
					missing = false;
				}
			}
		}
		return missing;
	}

	public final void setColor(int color) {
		// The stored color is the un-inverted one, and the paint gets its RGB-flipped form while
		// inverted is set. Alpha is set again from opacity because setColor replaces it.
		if (color == this.color) {
			return;
		}
		this.color = color;
		if (this.inverted) {
			color ^= 0xffffff;
		}
		paint.setColor(color);
		paint.setAlpha((int) (opacity * 2.55f));
		// With a bitmap and a non-zero colour, the bitmap is tinted via SRC_ATOP. Otherwise the
		// filter is dropped and the inverted copy is rebuilt.
		if (bitmap != null && this.color != 0) {
			paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		} else {
			paint.setColorFilter(null);
			updateInvertedBitmap();
		}
		if (color != lastColor) {
			lastColor = color;
			if (sourceType == SOURCE_SVG) {
				renderPicture();
			}
		}
	}

	public final void setInverted(boolean inverted) {
		if (inverted == this.inverted) {
			return;
		}
		this.inverted = inverted;
		int color = this.color;
		if (this.inverted) {
			color ^= 0xffffff;
		}
		paint.setColor(color);
		paint.setAlpha((int) (opacity * 2.55f));
		if (bitmap != null && color != 0) {
			paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		}
		if (color != lastColor) {
			lastColor = color;
			if (sourceType == SOURCE_SVG) {
				renderPicture();
			}
		}
		// Recycles, drops or rebuilds the inverted copy to match the new flag.
		updateInvertedBitmap();
	}

	public final void setOpacity(int opacity) {
		if (this.opacity == opacity) {
			return;
		}
		this.opacity = opacity;
		// Converts a percentage to 0-255 alpha: 100 gives 255 and 50 gives 127.
		paint.setAlpha((int) (opacity * 2.55f));
	}

	public final boolean setTarget(float width, float height) {
		// Returns false and changes nothing when both targets already match.
		if (AppUtils.equalsWithPrecision(targetWidth, width, 4) && AppUtils.equalsWithPrecision(targetHeight, height, 4)) {
			return false;
		}
		targetWidth = width;
		targetHeight = height;
		float scaledSize = textSize;
		// Setting textSize to -1 forces setSize's change check to pass, so the content is rebuilt
		// for the new targets at the same size.
		textSize = -1f;
		setSize(scaledSize);
		return true;
	}

	public final void setSize(float size) {
		// Nothing is rebuilt when the size is unchanged, but the inverted bitmap is still
		// refreshed below.
		if (!AppUtils.equalsWithPrecision(textSize, size, 4)) {
			textSize = size;
			if (sourceType == SOURCE_SVG) {
				renderPicture();
			} else if (sourceType == SOURCE_BITMAP) {
				float bitmapScale;
				if (targetWidth > 0 && targetHeight > 0) {
					bitmapScale = Math.min(targetWidth, targetHeight) * (textSize / SVG_BASE_SIZE);
				} else {
					bitmapScale = textSize / SVG_BASE_SIZE;
				}
				bitmap = ClosureTask.instance.loadBitmap(path, bitmapScale);
				width = bitmap != null ? bitmap.getWidth() : 0;
				height = bitmap != null ? bitmap.getHeight() : 0;
			} else {
				// Text uses the smaller target as a size factor; textSize 20 with targets 0.5 and
				// 0.8 sets a paint size of 10.
				if (targetWidth > 0 || targetHeight > 0) {
					paint.setTextSize(textSize * Math.min(targetWidth, targetHeight));
				} else {
					paint.setTextSize(textSize);
				}
				Rect bounds = new Rect();
				String measuredText = text;
				// As in the constructor, only the first character's bounds set width, height and
				// the drawing offsets.
				paint.getTextBounds(measuredText, 0, 1, bounds);
				width = bounds.width();
				height = bounds.height();
				offsetX = -bounds.left;
				offsetY = -bounds.top;
			}
		}
		updateInvertedBitmap();
	}

	// The page size a stamp was placed on (set when the editor places it), and whether this copy
	// is the stamp popup's preview.
	public float pageWidth;
	public float pageHeight;
	public boolean previewMode;

	/** Sets the scale the content is drawn at over its width and height. */
	public final void setScale(float scale) {
		this.scale = scale;
	}

	/** Number of text lines the annotation's text is laid out in. */
	public int lineCount = 1;

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}
}
