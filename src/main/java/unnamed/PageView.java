/*
 * A ViewGroup that shows one page of a song. It hosts a PageImage child for the rendered page, a
 * spinner and message text while loading or on error, and an annotation-editing overlay when
 * selection is enabled. Callers drive it through showLoading, then either setPageData (which may
 * start a PageLoadTask and binds the image) or showError, and through resetView or clearViews when
 * it is reused. onMeasure sizes it from the page data size times zoom, onLayout scales the image
 * into that size and places the children, and dispatchDraw paints annotations over the children,
 * caching some highlights in a back buffer blended with multiply. In split display, drawing is
 * clipped to the top or bottom part at clipPosition.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PageView extends ViewGroup implements DrawContext {

	/**
	 * Created lazily by setPageData and null until then, so the image getters fall back to offset
	 * 0 and scale 1.
	 */
	public PageImage pageImage;
	public boolean isCentered;
	public boolean isOffset;
	//back buffer for cached highlights
	public Bitmap backBuffer;
	public Canvas backCanvas;
	/**
	 * The bitmap that backCanvas currently draws into, compared against backBuffer to detect that
	 * the buffer was replaced.
	 */
	public Bitmap canvasBitmap;
	// used in split display
	public boolean isTopHalf;
	public boolean isBottomHalf;
	/**
	 * Set in onLayout from clipPosition and applied in draw only while a half is shown.
	 */
	public final Rect clipRect;
	/**
	 * Owned by this view; setPageData copies the caller's data into it instead of keeping the
	 * caller's object.
	 */
	public final PageData pageData;
	public DrawingOverlayView overlayView;
	// Set once page data has been applied to the view.
	public boolean pageReady;
	// Zoom applied to the page size when measuring
	public float zoom;
	/**
	 * The same Point that was passed to the constructor, so its enlarged y is also visible to
	 * whoever passed it.
	 */
	public final Point pageSize;
	public ProgressBar loadingBar;
	public TextView messageView;
	public final PageLayoutManager settings;
	/**
	 * The text, spinner and page image views and the string lookups are all created from get();
	 * the overlay instead uses the manager's activity.
	 */
	public final WeakReference contextRef;
	/**
	 * Kept across showError calls so that a later call with a null message reuses it; resetState
	 * clears it.
	 */
	public String errorMessage;
	// used for split display
	public float clipPosition;
	/**
	 * Cleared before a full highlight redraw; while it is false, the back buffer is not composited
	 * onto the page.
	 */
	public boolean containsDrawing;
	// used for invalidating existing highlight buffers
	public boolean redrawHighlights;
	/**
	 * Created on the first composite with MULTIPLY blending, so the white-cleared buffer leaves
	 * the page unchanged wherever nothing was drawn.
	 */
	public Paint bufferPaint;
	/**
	 * While false, dispatchDraw skips annotations. setPageData clears it when it attaches the
	 * editing overlay, and each path that removes the overlay or resets the view sets it again.
	 */
	public boolean drawPending;

	// Zoom restored by resetView when zoom is reset automatically
	public float defaultZoom;

	/**
	 * Fill paint for the strip that dispatchDraw shades along the bottom edge.
	 */
	public final Paint shadePaint;

	/**
	 * size must not be null. Its y is enlarged in place by the left margin plus the vertical gap:
	 * y 1000 with margin 10 and gap 20 becomes 1030. onMeasure and onLayout compare against that
	 * enlarged height.
	 */
	public PageView(Context context, PageLayoutManager layoutManager, Point size) {
		super(context);
		messageView = null;
		pageData = new PageData();
		pageReady = false;
		isCentered = false;
		isOffset = false;
		isTopHalf = false;
		isBottomHalf = false;
		zoom = 1.0f;
		errorMessage = null;
		clipRect = new Rect();
		clipPosition = 0.5f;
		redrawHighlights = true;
		drawPending = true;
		defaultZoom = 1.0f;
		shadePaint = new Paint();
		contextRef = new WeakReference(context);
		settings = layoutManager;

		pageSize = size;
		size.y += settings.getLeftMargin() + settings.verticalGap;

		// Remove the default ViewGroup background drawable so that it
		// doesn't draw a solid color that covers the song.
		setBackgroundDrawable(null);
		// ViewGroups skip onDraw by default; this turns it on so that the placeholder fill in
		// onDraw appears.
		setWillNotDraw(false);

		shadePaint.setColor(0x804F4F4F);
		shadePaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public final void flush() {
		// Only sets containsDrawing; dispatchDraw decides from this flag whether to composite the
		// back buffer.
		containsDrawing = true;
	}

	// Lazy-creates (or recreates when too small) the persistent back buffer that
	// highlights are rendered into, and rebinds the back canvas when the bitmap
	// changed. Returns true when the buffer is ready to use.
	public final boolean ensureBackBuffer(int requiredWidth, int requiredHeight) {
		// Reallocates only when the buffer is missing, recycled, or smaller in either dimension. A
		// larger buffer is reused as it is, so an 800x1200 buffer serves a 700x1000 request.
		if (backBuffer == null || backBuffer.isRecycled()
				|| backBuffer.getWidth() < requiredWidth
				|| backBuffer.getHeight() < requiredHeight) {
			// The old bitmap is recycled before the new allocation. If the allocation fails,
			// backBuffer still refers to a recycled bitmap, and the next call tries again.
			if (backBuffer != null && !backBuffer.isRecycled()) {
				backBuffer.recycle();
			}
			try {
				backBuffer = Bitmap.createBitmap(requiredWidth, requiredHeight, Bitmap.Config.ARGB_8888);
			} catch (Exception | OutOfMemoryError e) {
				// Returning false turns caching off for this frame, and dispatchDraw then draws
				// every annotation directly.
				return false;
			}
		}
		// Any rebinding marks the highlights for redraw, because the new bitmap holds none of
		// them.
		if (backCanvas == null) {
			backCanvas = new Canvas(backBuffer);
			canvasBitmap = backBuffer;
			redrawHighlights = true;
		} else if (canvasBitmap != backBuffer) {
			backCanvas.setBitmap(backBuffer);
			canvasBitmap = backBuffer;
			redrawHighlights = true;
		}
		return true;
	}

	/**
	 * A clipPos of zero or below keeps the previous position, and values above 1 are clamped to 1.
	 * Choosing the bottom half clears the top flag, but passing false leaves the top flag as it
	 * was.
	 */
	public final void setSplitBottom(float clipPos, boolean clipPage) {
		isBottomHalf = clipPage;

		if( clipPos > 0 )
			this.clipPosition = clipPos > 1.0f ? 1.0f : clipPos;

		if( isBottomHalf )
			isTopHalf = false;

		// Keeps the image's half flags in step with this view's.
		if( pageImage != null )
		{
			pageImage.bottomHalf = isBottomHalf;
			pageImage.topHalf = isTopHalf;
		}

	}

	/**
	 * The mirror of setSplitBottom, with the two halves swapped.
	 */
	public final void setSplitTop(float clipPos, boolean clipPage) {
		isTopHalf = clipPage;

		if( clipPos > 0 )
			this.clipPosition = clipPos > 1.0f ? 1.0f : clipPos;

		if( isTopHalf )
			isBottomHalf = false;

		if( pageImage != null )
		{
			pageImage.bottomHalf = isBottomHalf;
			pageImage.topHalf = isTopHalf;
		}
	}

	@Override
	public final void dispatchDraw(Canvas canvas) {
		// The children, including the page image, draw first, so annotations land on top of them.
		super.dispatchDraw(canvas);

		final Song song = pageData.song;
		final RectF origBounds = pageData.bounds;
		final PageLayoutManager manager = settings;

		if( song != null )
		{
			canvas.save();

			// The transform follows the page image: its horizontal offset first, then its scale,
			// which is skipped when both scales equal 1 by AppUtils.equalsWithPrecision.
			canvas.translate(getImageOffsetX(), 0);

			if( !AppUtils.equalsWithPrecision(getImageScaleX(), 1.0f, 3) || !AppUtils.equalsWithPrecision(getImageScaleY(), 1.0f, 3))
				canvas.scale(getImageScaleX(), getImageScaleY());

			// Translate, referencing the cropped coordinate location
			canvas.translate(-origBounds.left, -origBounds.top);

			// Annotations are painted only in continuous scroll and only while drawPending has not
			// been cleared for the editing overlay.
			if (drawPending && manager.continuousScroll && drawPending) {
				AnnotationList annos = pageData.annotations;

				// A full highlight redraw recomputes containsDrawing, so the flag is cleared
				// before annotations can set it again through flush.
				if( this.redrawHighlights )
					containsDrawing = false;

				if( annos != null )
				{
					ArrayList<AnnotationGroup> annGroups = annos.layers;

					// The visible area in page coordinates is the view size plus the crop origin,
					// minus the image offset, then divided by zoom for the buffer. With width
					// 1000, left 50, offset 0 and zoom 2, the buffer is 525 pixels wide.
					int usableWidth = (int) (getWidth() + origBounds.left - getImageOffsetX());
					int usableHeight = (int) (getHeight() + origBounds.top);

					// Because of the short-circuit, ensureBackBuffer is called only when
					// drawHighlightBehind is on.
					final boolean cacheHighlights = AppSettings.drawHighlightBehind && ensureBackBuffer(
							(int) (usableWidth / zoom), (int) (usableHeight / zoom));

					int totalPageOffsetX;
					int totalPageOffsetY;

					Anchor pageLayout = song.getAnchor(pageData.relativePage);

					if (pageLayout != null) {
						totalPageOffsetX = 0;
						try {
							// Both offsets stay 0 when the document is invalid or the anchor has
							// no bounds.
							if (pageLayout.file.isDocumentValid() && pageLayout.hasBounds()) {
								Rect bounds;
								bounds = pageLayout.bounds;
								// origin holds the whole page's size, so each offset is the part the
								// crop cuts off and origin minus offset is the crop's size.
								totalPageOffsetX = bounds != null ? (int) (bounds.left + pageData.origin.x - bounds.right) : 0;
								// For example, bounds top 10 and bottom 90 with origin.y 100 give
								// an offset of 20, which leaves an 80-unit crop.
								totalPageOffsetY = bounds != null ? (int) (bounds.top + pageData.origin.y - bounds.bottom) : 0;
							} else {
								totalPageOffsetY = 0;
								totalPageOffsetX = 0;
							}
						} catch (Exception e) {
							totalPageOffsetY = 0;
						}
					} else {
						totalPageOffsetY = 0;
						totalPageOffsetX = 0;
					}

					// Origin with the page layout offsets removed.
					float originX = pageData.origin.x - totalPageOffsetX;
					float originY = pageData.origin.y - totalPageOffsetY;

					// These track the scale currently pushed on the canvas, so consecutive
					// annotations with the same scale share one save and scale. saved records
					// whether a restore is still owed.
					float scaledX = 0;
					float scaledY = 0;
					float oldScaledX = 0;
					float oldScaledY = 0;
					boolean saved = false;

					// Draw everything that is not cached in the back buffer directly onto the canvas.
					final int size = annGroups.size();
					for (int i = 0; i < size; i++) {
						AnnotationGroup group = annGroups.get(i);
						if (!group.visible)
							continue;

						for (int j = 0; j < group.annotations.size(); j++) {
							Annotation2 ann = group.getAnnotation(j);
							if (ann == null || ann.hidden)
								continue;

							// An annotation is drawn directly unless it will be cached. With
							// caching off, everything is drawn here; otherwise only annotations
							// that are not type 2, or whose stroke is white once its alpha is
							// forced to 255.
							if (!cacheHighlights || ann.type != 2 || AppUtils.setColorAlpha(ann.getStrokeColor(), 255) == Color.WHITE) {
								// Only version-0 annotations with a known source page size are
								// rescaled to this page; width 1200 over a source width of 600
								// gives 2. All others get 0, which means no extra scale.
								if (ann.sourcePageWidth > 0 && ann.getVersion() == 0)
									scaledX = pageData.width / ann.sourcePageWidth;
								else
									scaledX = 0;

								if (ann.sourcePageHeight > 0 && ann.getVersion() == 0)
									scaledY = pageData.height / ann.sourcePageHeight;
								else
									scaledY = 0;

								// A change of scale first pops the previous one. A 0 scale pushes
								// nothing, so those annotations draw with the outer transform.
								if (scaledX != oldScaledX || scaledY != oldScaledY) {
									if (saved) {
										canvas.restore();
										saved = false;
									}

									if (scaledX != 0 && scaledY != 0) {
										canvas.save();
										canvas.scale(scaledX, scaledY);
										saved = true;
									}
									oldScaledX = scaledX;
									oldScaledY = scaledY;
								}

								// The adjustment is the origin times the page size, truncated to
								// an int for versions above 1: origin 0.25 and width 1001 give 250
								// rather than 250.25.
								float xAdj = ann.getVersion() > 1
										? (int) (pageData.width * originX)
										: originX * pageData.width;
								float yAdj = ann.getVersion() > 1
										? (int) (pageData.height * originY)
										: originY * pageData.height;

								// For a renderable file, the annotation's own anchor scaled by
								// highlightScale replaces the origin-based adjustment.
								if (pageLayout != null && pageLayout.file.isRenderable()) {
									float highlightScale = AppSettings.highlightScale;
									xAdj = ann.anchorX * highlightScale * pageData.width;
									yAdj = ann.anchorY * highlightScale * pageData.height;
								}

								// Draws the annotation without caching it.
								ann.drawShape(canvas, AppSettings.drawOptions, false, this, xAdj, yAdj, totalPageOffsetX,
										totalPageOffsetY);
							}
						}
					}

					// Pops any scale left over from the last annotation, before the cached pass
					// reuses the same flags.
					if (saved) {
						canvas.restore();
						saved = false;
					}

					if (cacheHighlights) {
						// The buffer is repainted only when flagged; otherwise the highlights
						// already in it are composited again.
						if (this.redrawHighlights) {
							// White is the neutral color for the multiply blend used when
							// compositing.
							backCanvas.drawColor(Color.WHITE);
							// Scale tracking starts over because backCanvas has its own save
							// stack.
							oldScaledX = 0;
							oldScaledY = 0;
							for( int i = 0, count = annGroups.size(); i < count; i++ ) {
								AnnotationGroup group = annGroups.get(i);
								if (!group.visible)
									continue;

								for (int j = 0; j < group.annotations.size(); j++) {
									Annotation2 ann = group.getAnnotation(j);
									if (ann == null || ann.hidden)
										continue;

									// This is the exact complement of the direct-draw test, so
									// each visible annotation lands on exactly one of the two
									// surfaces.
									if (ann.type == 2 && AppUtils.setColorAlpha(ann.getStrokeColor(), 255) != Color.WHITE ) {
										if (ann.sourcePageWidth > 0 && ann.getVersion() == 0)
											scaledX = pageData.width / ann.sourcePageWidth;
										else
											scaledX = 0;

										if (ann.sourcePageHeight > 0 && ann.getVersion() == 0)
											scaledY = pageData.height / ann.sourcePageHeight;
										else
											scaledY = 0;

										if (scaledX != oldScaledX || scaledY != oldScaledY) {
											if (saved) {
												backCanvas.restore();
												saved = false;
											}

											if (scaledX != 0 && scaledY != 0) {
												backCanvas.save();
												backCanvas.scale(scaledX, scaledY);
												saved = true;
											}
											oldScaledX = scaledX;
											oldScaledY = scaledY;
										}

										float xAdj = ann.getVersion() > 1
												? (int) (originX * pageData.width)
												: originX * pageData.width;
										float yAdj = ann.getVersion() > 1
												? (int) (originY * pageData.height)
												: originY * pageData.height;

										if (pageLayout != null && pageLayout.file.isRenderable()) {
											float scale = AppSettings.highlightScale;
											xAdj = ann.anchorX * scale * pageData.width;
											yAdj = ann.anchorY * scale * pageData.height;
										}

										// Draws the annotation into the cached back buffer.
										ann.drawShape(backCanvas, AppSettings.drawOptions, true, this, xAdj, yAdj,
												totalPageOffsetX, totalPageOffsetY);
									}
								}
							}

							if (saved) {
								backCanvas.restore();
								saved = false;
							}
						}

						// Skipped while containsDrawing is false.
						if (containsDrawing) {
							if (bufferPaint == null) {
								bufferPaint = new Paint();
								bufferPaint.setAlpha(255);
								bufferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
							}

							// Skip the cached highlights if drawing the buffer fails.
							try {
								// Drawn at (0,0) in the same transformed space that the
								// annotations used.
								canvas.drawBitmap(backBuffer, 0, 0, bufferPaint);
							} catch (Exception e) {
								// Ignored.
							}
						}

						// Cleared only on the caching path, so while caching is off the flag stays
						// set and the next cached frame repaints the buffer.
						this.redrawHighlights = false;
					}
				}
			}

			// Pops the image and crop transform that was pushed for the annotations.
			canvas.restore();

			// While the manager is unlocked, it draws onto the page. No scale is applied to the
			// canvas here, so the crop shift is multiplied by the image scale by hand.
			if (!manager.isLocked()) {
				canvas.save();

				canvas.translate(-origBounds.left * getImageScaleX() + getImageOffsetX(),
						-origBounds.top * getImageScaleY());
				manager.onDrawPage(canvas, this, pageData);

				canvas.restore();
			}
		}

		// The strip is highlightScale times 3 pixels tall, so a scale of 2 shades the bottom 6
		// pixels.
		if( manager != null
			&& !AppSettings.hidePageBar
			&& manager.viewMode == 3
			&& AppSettings.pageLayoutMode == 1 )
		{
			canvas.drawRect(0, getHeight() - AppSettings.highlightScale * 3.0f, getWidth(), getHeight(), shadePaint);
		}
	}

	@Override
	public final void draw(Canvas canvas) {

		// Clip to the visible half in split display.
		if( isBottomHalf || isTopHalf ) {
			// save and restore keep the clip from affecting later drawing on the same canvas.
			canvas.save();
			canvas.clipRect(clipRect);
			super.draw(canvas);
			canvas.restore();
		} else
			super.draw(canvas);
	}

	// Removes the overlay and resets the zoom before a new layout.
	public final void resetView() {

		if( overlayView != null ) {
			removeView(overlayView);
			overlayView = null;
		}

		drawPending = true;

		final int mode = settings.viewMode;

		// The && binds tighter than the ||, so preserveZoom being off is enough to reset the zoom
		// in any mode.
		final boolean autoResetZoom = (mode == 0 || mode == 3)
				&& (AppSettings.fixedZoom || Settings2.modernLayout) || !AppSettings.preserveZoom;
		if( autoResetZoom ) {
			// Mode 1 always goes back to 1.0; every other mode goes back to defaultZoom.
			if (mode != 1) {
				setZoom(defaultZoom);
			} else
				setZoom(1.0f);
		}
		// Layout runs again so that onMeasure picks up the new zoom.
		requestLayout();
	}

	/**
	 * Full reset for reuse: the state is reset first, then the overlay, message and spinner are
	 * detached, while the page image child stays.
	 */
	public final void clearViews() {

		resetState();

		drawPending = true;

		if( overlayView != null ) {
			removeView(overlayView);
			overlayView = null;
		}

		if( messageView != null ) {
			removeView(messageView);
			messageView = null;
		}

		if( loadingBar != null ) {
			removeView(loadingBar);
			loadingBar = null;
		}

	}

	/**
	 * Centers v in a w by h area. In split display it shifts by a quarter of the height toward the
	 * shown half, so h 800 moves it up 200 for the top half.
	 */
	public final void layoutCentered(View v, int w, int h) {
		int width = v.getMeasuredWidth();
		int height = v.getMeasuredHeight();
		int yOffset = 0;

		if( isTopHalf )
			yOffset = -h/4;
		else if( isBottomHalf )
			yOffset = h/4;

		v.layout((w-width)/2, (h-height)/2 + yOffset, (w+width)/2, (h+height)/2 + yOffset);
	}

	public int getAbsolutePage() {
		return pageData.absolutePage;
	}

	public Bitmap getBackBuffer() { return backBuffer; }
	public Canvas getBackCanvas() { return backCanvas; }

	public float getClipPosition() { return clipPosition; }

	public boolean getContainsDrawing() { return containsDrawing; }

	public float getImageOffsetX() {
		return pageImage != null ? pageImage.offsetX : 0;
	}

	public float getImageScaleX() {
		return pageImage != null ? pageImage.scaleX : 1.0f;
	}

	public float getImageScaleY() {
		return pageImage != null ? pageImage.scaleY : 1.0f;
	}

	/**
	 * The scaled image width, or the view width before any image exists.
	 */
	public float getImageWidth() {
		return pageImage != null ? pageImage.getWidth() * pageImage.scaleX : getWidth();
	}

	public PageData getPageData() {
		return pageData;
	}

	public int getRelativePage() {
		return pageData.relativePage;
	}

	public float getZoom() {
		return zoom;
	}

	/**
	 * The animation-synced post can be called from outside the UI thread.
	 */
	public final void invalidateOverlay() {
		if( overlayView != null )
			overlayView.postInvalidateOnAnimation();
	}

	/**
	 * Does not detach children, and the image is unbound but kept. Dropping the buffer makes
	 * ensureBackBuffer allocate a new one and rebind backCanvas, and marks the highlights for
	 * redraw.
	 */
	public final void resetState() {

		zoom = 1.0f;
		pageData.reset();
		pageReady = false;
		isCentered = false;
		isOffset = false;
		errorMessage = null;
		isBottomHalf = false;
		isTopHalf = false;

		if( pageImage != null )
			pageImage.bind(null, pageData);

		if( backBuffer != null ) {
			backBuffer = null;
			redrawHighlights = true;
		}

	}

	@Override
	public boolean isOpaque() {
		return !isBottomHalf && !isTopHalf;
	}

	/**
	 * Does nothing once a message is showing. An explicit message replaces any earlier one. With
	 * no message, an earlier error is kept; otherwise a default is built that names the one-based
	 * page, so relativePage 0 shows as page 1, together with its file name.
	 */
	public final void showError(Song song, String message) {
		if( messageView != null )
			return;

		pageData.size = new PointF(pageSize.x, pageSize.y);

		if( message != null )
			errorMessage = message;
		else if( errorMessage == null )
			errorMessage = ((Context) contextRef.get()).getString(R.string.unable_to_load_page_file,
					Integer.valueOf(pageData.relativePage + 1),
					song == null ? "" : song.getPageFileName(pageData.relativePage));

		if( messageView == null ) {
			messageView = new TextView((Context) contextRef.get());
			messageView.setText(errorMessage);
			addView(messageView);
		}

		// The spinner is removed once the error is shown.
		if( loadingBar != null ) {
			removeView(loadingBar);
			loadingBar = null;
		}

		requestLayout();
	}

	/**
	 * Resets the state, records the target pages and the fixed zoom, then adds an indeterminate
	 * spinner and, while the manager is indexing, a file-changes message.
	 */
	public final void showLoading(float fixedZoom, int relativePage, int absolutePage) {
		resetState();
		pageData.reset();
		pageData.fixedZoom = fixedZoom;
		pageData.relativePage = relativePage;
		pageData.absolutePage = absolutePage;

		if( loadingBar == null ) {
			loadingBar = new ProgressBar((Context) contextRef.get(), null, android.R.attr.progressBarStyleInverse);
			loadingBar.setIndeterminate(true);
			addView(loadingBar);
		}

		if( settings.indexing && messageView == null ) {
			messageView = new TextView((Context) contextRef.get());
			messageView.setText(((Context) contextRef.get()).getString(R.string.file_changes_detected));
			addView(messageView);
		}
	}

	@Override
	public final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Without a song, the view fills itself with a solid color as a placeholder; once a song
		// is set, nothing is painted here.
		if( pageData.song == null ) {
			canvas.drawRGB(75, 75, 75);
		}
	}

	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final int w = right - left;
		final int h = bottom - top;

		// With h 1000 and clipPosition 0.5, the bottom half keeps rows 500 to 1000 and the top
		// half keeps rows 0 to 500.
		if( isBottomHalf )
			clipRect.set(0, (int) (h * clipPosition), w, h);
		else if( isTopHalf )
			clipRect.set(0, 0, w, (int) (h * clipPosition));

		if( pageImage != null && pageData.size != null ) {
			// The scale maps the data size onto the laid-out size, so data 500x1000 laid out at
			// 1000x900 gives 2 and 0.9.
			float scaleX = w / pageData.size.x;
			float scaleY = h / pageData.size.y;

			if( settings != null
					&& settings.getTotalGap() > 0
					&& !AppUtils.equalsWithPrecision(scaleY, 1, 3)
					&& scaleY < 1.0f ) {
				// Remove the gap from the horizontal scale when the page fills its slot.
				if( (bottom-top) + settings.getTotalGap() >= pageSize.y ) {
					final int verticalBuffer = AppSettings.useVerticalGap ? settings.verticalGap : settings.getTotalGap();
					// For example, scaleX 2, scaleY 0.9, height 900, buffer 100 and data height
					// 1000 divide scaleX by 1.0, so the image gets setScale(1.8, 0.9).
					scaleX = scaleX / (((bottom-top) + verticalBuffer) / pageData.size.y);
					pageImage.setScale(scaleX * scaleY, scaleY);
				} else
					pageImage.setScale(scaleX, scaleY);
			} else
				pageImage.setScale(scaleX, scaleY);

			// The image layout is skipped while the manager suspends layout, but the scale above
			// is still updated.
			if( settings == null || !settings.layoutSuspended )
				pageImage.layout(0, 0, w, h);
		}

		if (loadingBar != null)
			layoutCentered(loadingBar, w, h);

		// While indexing, the message view is created during layout, using the in-layout add so
		// that no new layout pass is requested.
		if (messageView != null || (settings != null && settings.indexing)) {

			if( messageView == null ) {
				messageView = new TextView((Context) contextRef.get());
				messageView.setText(((Context) contextRef.get()).getString(R.string.file_changes_detected));
				LayoutParams lp = messageView.getLayoutParams();
				if( lp != null )
					addViewInLayout(messageView, -1, messageView.getLayoutParams());
				else
					addViewInLayout(messageView, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}

			// The message is dropped once indexing has stopped and there is no error to show.
			if( settings != null && !settings.indexing && errorMessage == null ) {
				removeViewInLayout(messageView);
				messageView = null;
			}
			else {
				//off a bit from the spinner
				if( loadingBar != null ) {

					// Placed 15 pixels plus the spinner height below center, with the same
					// split-half shift that layoutCentered uses.
					final int yOff = 15 + loadingBar.getMeasuredHeight();
					final int width = messageView.getMeasuredWidth();
					final int height = messageView.getMeasuredHeight();

					int yOffset = 0;

					if (isTopHalf)
						yOffset = -h / 4;
					else if (this.isBottomHalf)
						yOffset = h / 4;

					messageView.layout((w - width) / 2, (h - height) / 2 + yOff + yOffset, (w + width) / 2, (h + height) / 2 + yOff + yOffset);

				} else
					layoutCentered(messageView, w, h);
			}
		}

		// The overlay is kept only while the manager is locked or absent. Otherwise it is removed,
		// annotations are drawn again, and zoom returns to 1.
		if( overlayView != null ) {
			if( settings == null || settings.isLocked() )
				overlayView.layout(0, 0, w, h);
			else {
				removeViewInLayout(overlayView);
				overlayView = null;
				drawPending = true;
				this.setZoom(1.0f);
			}
		}
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		final PointF dataSize = pageData.size;
		int w;
		int h;
		int rawHeight;

		// The size is the data size times zoom, and a missing or zero data dimension falls back to
		// pageSize without zoom. Data width 600 at zoom 1.5 measures 900.
		if( dataSize != null && dataSize.x != 0)
			w = (int) (dataSize.x * zoom);
		else
			w = pageSize.x;

		if( dataSize != null && dataSize.y != 0) {
			rawHeight = (int) dataSize.y;
			h = (int) (rawHeight * zoom);
		} else {
			rawHeight = pageSize.y;
			h = rawHeight;
		}

		// Trim the vertical gap when the unzoomed page reaches into it.
		if( settings != null && settings.viewMode != 3 ) {
			int leftMargin = settings.getLeftMargin();
			int verticalGap = settings.verticalGap;
			if( rawHeight > (pageSize.y - leftMargin - verticalGap) && rawHeight <= pageSize.y ) {
				// For example, pageSize.y 1030, margin 10, gap 20 and height 1005 give vGap 20 -
				// (1030 - 10 - 1005) = 5, so 5 pixels come off.
				int vGap = verticalGap - (pageSize.y - leftMargin - rawHeight);

				if( vGap > 0 )
					h -= vGap;
			}
		}

		setMeasuredDimension(w, h);

		// The spinner and message are capped at half the smaller page dimension in both
		// directions; an 800x1200 page allows up to 400.
		int chunkSize = Math.min(pageSize.x, pageSize.y);
		int limit = chunkSize / 2;
		int messageSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);

		if (messageView != null) {
			messageView.measure(messageSpec, messageSpec);
		}

		if (loadingBar != null) {
			loadingBar.measure(messageSpec, messageSpec);
		}

		if( overlayView != null )
			overlayView.measure(w, h);
	}

	public void setBackBuffer(Bitmap buffer) { this.backBuffer = buffer; }
	public void setIsCentered(boolean centered) { this.isCentered = centered; }
	public void setIsOffset(boolean imageOffset) { this.isOffset = imageOffset; }

	/**
	 * The zoom is taken from the incoming data before it is copied, choosing fixedZoom or fitZoom
	 * by the app setting. A missing size or song ends in showError. Otherwise the image view is
	 * created once and added at index 0, so it draws beneath the spinner, message and overlay.
	 */
	public void setPageData(PageData pageSettings) {

		this.zoom = AppSettings.fixedZoom ? pageSettings.fixedZoom : pageSettings.fitZoom;
		pageData.copyFrom(pageSettings);
		pageData.viewSize = pageSize;
		isCentered = false;
		isOffset = false;
		
		if( pageData.size == null || pageData.song == null ) {
			pageReady = true;
			showError(pageData.song, null);
			return;
		}
		
		// Create the page image view
		if( pageImage == null ) {
			pageImage = new PageImage((Context) contextRef.get());
			pageImage.source = null;
			pageImage.pendingSource = null;
			pageImage.matrix = new Matrix();
			pageImage.scaleX = 1.0f;
			pageImage.scaleY = 1.0f;
			pageImage.offsetX = 0.0f;
			pageImage.topHalf = false;
			pageImage.bottomHalf = false;
			Paint paint = new Paint();
			pageImage.paint = paint;
			pageImage.drawn = false;
			paint.setAntiAlias(false);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			pageImage.bottomHalf = isBottomHalf;
			pageImage.topHalf = isTopHalf;
			pageImage.maxHeight = pageSize.y;
			addView(pageImage, 0);
		}

		PdfDocumentState file = pageData.song.getFile(pageData.relativePage);

		// A load task starts only when no render is pending or running and the page's file exists
		// and is not locked. It receives the caller's pageSettings object, not the internal copy.
		if( !pageData.pendingRender && pageData.renderTask == null && file != null && !file.isLocked() ) {
			new PageLoadTask(this, file, pageSettings).start(new Void[0]);
		}
		
		if (loadingBar != null) {
			removeView(loadingBar);
			loadingBar = null;
		}

		if (messageView != null) {
			removeView(messageView);
			messageView = null;
		}

		PageLayoutManager listener = settings;
		// With selection enabled, the overlay is attached and the page's annotations are loaded
		// into the helper. drawPending is cleared so that dispatchDraw stops painting annotations
		// itself.
		if( listener.getSelectionHelper() != null && listener.getSelectionHelper().enabled ) {

			if( overlayView == null ) {
				overlayView = new DrawingOverlayView(listener.getActivity(), listener.getSelectionHelper(), this);
				addView(overlayView);
			}

			listener.getSelectionHelper().loadPageAnnotations(pageData.song, pageData.song.getAnchor(pageData.relativePage), pageData.absolutePage, true);

			drawPending = false;
		}

		pageImage.bind(pageData.bitmap, pageData);
		pageReady = true;
		requestLayout();
	}
	/**
	 * Writes the zoom into whichever of fixedZoom or fitZoom setPageData reads under the current
	 * setting, so applying this page data again keeps the zoom.
	 */
	public void setPageDataZoom(float pageZoom) {
		this.zoom = pageZoom;
		if (AppSettings.fixedZoom)
			pageData.fixedZoom = pageZoom;
		else
			pageData.fitZoom = pageZoom;
	}
	public void setRedrawHighlights(boolean redraw) { this.redrawHighlights = redraw; }
	/**
	 * No layout is requested here; the new zoom takes effect at the next measure.
	 */
	public void setZoom(float newZoom) {
		zoom = newZoom;
	}

	// The shown page's content beyond its image (its PDF links).
	public final PageContent content = new PageContent();

	/** Whether annotations are drawn on this page, and whether they are to be shown. */
	public boolean drawAnnotations = true;
	public boolean showAnnotations = true;

	/** After annotation editing: the editing overlay is removed and the page drawn again. */
	public final void restoreAfterEdit() {
		// The same overlay removal as resetView, but zoom and layout are left alone, and
		// invalidate repaints with annotations.
		if( overlayView != null ) {
			removeView(overlayView);
			overlayView = null;
		}
		drawPending = true;
		invalidate();
	}
}
