/*
 * Draws and edits a crop rectangle over one page of a song. setPageData loads the page's anchor
 * and calls updateCropRect, which turns the anchor's page-pixel bounds into cropRect in view
 * pixels. drawOverlay shades everything outside cropRect and draws its edges and eight handles, or
 * draws a centered label when cropping is unavailable. handleTouch picks a handle on ACTION_DOWN
 * and moves the matching edges on ACTION_MOVE, writing rounded page coordinates back into the
 * anchor's bounds. On ACTION_UP it may copy those bounds to other anchors, chosen by the
 * CropActivity's applyMode, and then refreshes the sibling views; activeHandle, dragging and
 * pageCrop carry one gesture's state between these calls.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.quabevel.mobilesheetspro.ui.activities.CropActivity;
import com.quabevel.mobilesheetspro.ui.views.CropPageOverlay;

import java.util.ArrayList;

public final class CropPageView extends PageView {

	/**
	 * Crop area in view pixels; updateCropRect derives it by scaling the anchor bounds with scaleX
	 * and scaleY, while handleTouch moves its edges directly.
	 */
	public RectF cropRect;
	/**
	 * activeHandle is 0 when no handle is held, otherwise 1 to 8 in the order top-left,
	 * top-middle, top-right, center-left, center-right, bottom-left, bottom-middle, bottom-right;
	 * handleRadius sets both the 3 * handleRadius hit box and the minimum crop size while
	 * dragging.
	 */
	public int activeHandle, handleRadius;
	public Paint overlayPaint, lineStrokePaint, handleInnerPaint, handleOuterPaint;
	/**
	 * Serves both as the radius of each drawn handle circle and as an extra offset that shifts
	 * every hit box up and to the left.
	 */
	public float touchPadding;
	public float density;

	public CropPageOverlay overlay;

	/**
	 * Anchor edited by the current gesture; it is fetched on the first ACTION_MOVE and set back to
	 * null on ACTION_UP, so ACTION_UP only spreads bounds when a move happened.
	 */
	public Anchor pageCrop;

	public void setCropListener(CropListener cropListener) {
		this.cropListener = cropListener;
	}

	public CropListener cropListener;
	/**
	 * Text drawn instead of the crop overlay when cropAvailable is false; labelWidth and
	 * labelHeight act as half extents of its background box around the view center.
	 */
	public String label;
	public Paint labelBackgroundPaint, labelTextPaint;
	public float labelWidth, labelHeight;
	public boolean cropAvailable;
	public boolean dragging;

	/**
	 * Draws only when the page has a song. The top and bottom bands span the full width and the
	 * side bands span only from top to bottom, so the four rectangles cover the view around
	 * cropRect without shading any pixel twice.
	 */
	public void drawOverlay(Canvas canvas) {
		final float labelHt = this.labelHeight;
		final Paint lPaint = this.lineStrokePaint;
		final Paint oPaint = this.overlayPaint;
		final RectF cropArea = this.cropRect;
		final Paint inPaint = this.handleInnerPaint;
		final Paint outPaint = this.handleOuterPaint;
		final float hPad = this.touchPadding;

		if (pageData.song != null && cropAvailable) {
			final float left = cropArea.left;
			final float right = cropArea.right;
			final float top = cropArea.top;
			final float bottom = cropArea.bottom;
			final float halfWidth = cropArea.width() / 2;
			final float halfHeight = cropArea.height() / 2;

			// top
			canvas.drawRect(0, 0, getWidth(), top, oPaint);
			// left
			canvas.drawRect(0, top, left, bottom, oPaint);
			// right
			canvas.drawRect(right, top, getWidth(), bottom, oPaint);
			// bottom
			canvas.drawRect(0, bottom, getWidth(), getHeight(), oPaint);

			// top left handle
			canvas.save();
			// Each handle is drawn after translating to its center, so the circle sits at the
			// origin, and save/restore undoes the translation before the next handle; this
			// top-left translation also draws the left and top edges.
			canvas.translate(left, top);
			canvas.drawLine(0, 0, 0, cropArea.height(), lPaint);
			canvas.drawLine(0, 0, cropArea.width(), 0, lPaint);
			// The outer paint goes first and the inner paint second at the same radius, so the
			// inner paint lies on top.
			canvas.drawCircle(0, 0, hPad, outPaint);
			canvas.drawCircle(0, 0, hPad, inPaint);
			canvas.restore();
			// bottom and right edges
			canvas.save();
			// The bottom and right edges run backwards from the bottom-right corner by the crop
			// width and height; that corner's circle is drawn later.
			canvas.translate(right, bottom);
			canvas.drawLine(0, 0, -cropArea.width(), 0, lPaint);
			canvas.drawLine(0, 0, 0, -cropArea.height(), lPaint);
			canvas.restore();
			// top middle handle
			canvas.save();
			canvas.translate(left + halfWidth, top);
			canvas.drawCircle(0, 0, hPad, outPaint);
			canvas.drawCircle(0, 0, hPad, inPaint);
			canvas.restore();
			// top right handle
			canvas.save();
			canvas.translate(right, top);
			canvas.drawCircle(0, 0, hPad, outPaint);
			canvas.drawCircle(0, 0, hPad, inPaint);
			canvas.restore();
			// center left handle
			canvas.save();
			canvas.translate(left, top + halfHeight);
			canvas.drawCircle(0, 0, hPad, outPaint);
			canvas.drawCircle(0, 0, hPad, inPaint);
			canvas.restore();
			// center right handle
			canvas.save();
			canvas.translate(right, top + halfHeight);
			canvas.drawCircle(0, 0, hPad, outPaint);
			canvas.drawCircle(0, 0, hPad, inPaint);
			canvas.restore();
			// bottom left handle
			canvas.save();
			canvas.translate(left, bottom);
			canvas.drawCircle(0, 0, hPad, outPaint);
			canvas.drawCircle(0, 0, hPad, inPaint);
			canvas.restore();
			// bottom middle handle
			canvas.save();
			canvas.translate(left + halfWidth, bottom);
			canvas.drawCircle(0, 0, hPad, outPaint);
			canvas.drawCircle(0, 0, hPad, inPaint);
			canvas.restore();
			// bottom right handle
			canvas.save();
			canvas.translate(right, bottom);
			canvas.drawCircle(0, 0, hPad, outPaint);
			canvas.drawCircle(0, 0, hPad, inPaint);
			canvas.restore();
		} else if (pageData.song != null) {
			final int viewW = getWidth();
			final int viewH = getHeight();
			// Fallback when the page cannot be cropped: a box of 2 * labelWidth by 2 * labelHeight
			// plus 25 dp of padding on every side, centered in the view; with density 2 the
			// padding is 50 pixels.
			final float pad = 25 * density;
			canvas.drawRect(viewW / 2f - labelWidth - pad, viewH / 2f - labelHt - pad, viewW / 2f + labelWidth + pad, viewH / 2f + labelHt + pad, labelBackgroundPaint);
			// The baseline sits labelHeight / 3 below the center, which lowers the text toward the
			// middle of the box.
			canvas.drawText(label, viewW / 2f, viewH / 2f + labelHt / 3, labelTextPaint);
		}

	}

	/**
	 * Returns true when the event is consumed: a handle hit on ACTION_DOWN, an applied move on
	 * ACTION_MOVE, and every ACTION_UP. ACTION_DOWN sets dragging even when cropping is
	 * unavailable or the page has no song, but moves are then ignored because the move branch also
	 * requires cropAvailable and a song.
	 */
	public boolean handleTouch(float x, float y, int action) {
		final RectF cRect = this.cropRect;
		final int hRadius = this.handleRadius;
		final PageData pData = this.pageData;
		if (action == MotionEvent.ACTION_DOWN) {
			final float hPad = this.touchPadding;
			dragging = true;

			if (!cropAvailable) {
				activeHandle = 0;
				return false;
			}

			if (pData.song != null) {
				// top left handle
				float hLeft = cRect.left - hPad - hRadius;
				float sWidth = hRadius * 3;
				float hTop = cRect.top - hPad - hRadius;
				float hHeight = hRadius * 3;
				// Handles are tested in number order and the first box that contains the point
				// wins, which decides the handle taken when boxes overlap on a small crop
				// rectangle.
				if (x >= hLeft && y >= hTop && x <= hLeft + sWidth && y <= hTop + hHeight) {
					activeHandle = 1;
					return true;
				}

				// top middle handle
				hLeft = cRect.width() / 2 + cRect.left - hPad - hRadius;
				sWidth = hRadius * 3;
				hTop = cRect.top - hPad - hRadius;
				hHeight = hRadius * 3;
				if (x >= hLeft && y >= hTop && x <= hLeft + sWidth && y <= hTop + hHeight) {
					activeHandle = 2;
					return true;
				}

				// top right handle
				hLeft = cRect.right - hPad - hRadius;
				sWidth = hRadius * 3;
				hTop = cRect.top - hPad - hRadius;
				hHeight = hRadius * 3;
				if (x >= hLeft && y >= hTop && x <= hLeft + sWidth && y <= hTop + hHeight) {
					activeHandle = 3;
					return true;
				}

				// center left handle
				hLeft = cRect.left - hPad - hRadius;
				sWidth = hRadius * 3;
				hTop = cRect.top + cRect.height() / 2 - hPad - hRadius;
				hHeight = hRadius * 3;
				if (x >= hLeft && y >= hTop && x <= hLeft + sWidth && y <= hTop + hHeight) {
					activeHandle = 4;
					return true;
				}

				// center right handle
				hLeft = cRect.right - hPad - hRadius;
				sWidth = hRadius * 3;
				hTop = cRect.top + cRect.height() / 2 - hPad - hRadius;
				hHeight = hRadius * 3;
				if (x >= hLeft && y >= hTop && x <= hLeft + sWidth && y <= hTop + hHeight) {
					activeHandle = 5;
					return true;
				}

				// bottom left handle
				hLeft = cRect.left - hPad - hRadius;
				sWidth = hRadius * 3;
				hTop = cRect.bottom - hPad - hRadius;
				hHeight = hRadius * 3;
				if (x >= hLeft && y >= hTop && x <= hLeft + sWidth && y <= hTop + hHeight) {
					activeHandle = 6;
					return true;
				}

				// bottom middle handle
				hLeft = cRect.width() / 2 + cRect.left - hPad - hRadius;
				sWidth = hRadius * 3;
				hTop = cRect.bottom - hPad - hRadius;
				hHeight = hRadius * 3;
				if (x >= hLeft && y >= hTop && x <= hLeft + sWidth && y <= hTop + hHeight) {
					activeHandle = 7;
					return true;
				}

				// bottom right handle
				hLeft = cRect.right - hPad - hRadius;
				sWidth = hRadius * 3;
				hTop = cRect.bottom - hPad - hRadius;
				hHeight = hRadius * 3;
				if (x >= hLeft && y >= hTop && x <= hLeft + sWidth && y <= hTop + hHeight) {
					activeHandle = 8;
					return true;
				}

				// A touch that misses every handle clears the gesture, so later moves do nothing.
				activeHandle = 0;
				dragging = false;
				return false;
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (dragging && activeHandle != 0 && pData.song != null && cropAvailable) {
				// On the first move of a gesture, a missing bounds rectangle is created as the
				// full page, from 0,0 to size minus one pixel, so the edges not being dragged keep
				// the whole page.
				if (pageCrop == null) {
					pageCrop = pData.song.getAnchor(pData.pageIndex);
					if (pageCrop.bounds == null) {
						pageCrop.bounds = new Rect();
						pageCrop.bounds.bottom = (int) pData.size.y - 1;
						pageCrop.bounds.right = (int) pData.size.x - 1;
					}
				}
				// Minimum gap in view pixels kept between opposite edges: the left edge stops at
				// right - sizeFactor and the right edge at left + sizeFactor.
				final float sizeFactor = hRadius * 3;

				// Handles 1, 4 and 6 move the left edge; a corner handle falls into two of these
				// four blocks and moves both of its edges.
				if (activeHandle == 1 || activeHandle == 4 || activeHandle == 6) {
					// Left checks
					if (x < 0) {
						x = 0;
					} else if (x > cRect.right - sizeFactor) {
						x = cRect.right - sizeFactor;
					}

					// View x becomes page pixels rounded to the nearest: x 150.8 with scaleX 0.5
					// gives 301.6 + 0.5 = 302.1, truncated to 302.
					pageCrop.bounds.left = (int) (x / pData.scaleX + 0.5f);
					cRect.left = x;
				}

				if (activeHandle == 1 || activeHandle == 2 || activeHandle == 3) {
					// top checks
					if (y < 0) {
						y = 0;
					} else if (y > cRect.bottom - sizeFactor) {
						y = cRect.bottom - sizeFactor;
					}

					pageCrop.bounds.top = (int) (y / pData.scaleY + 0.5f);
					cRect.top = y;
				}

				// The right edge is bounded by the view width, viewSize.x, not by the page size.
				if (activeHandle == 3 || activeHandle == 5 || activeHandle == 8) {
					// right checks
					if (x < cRect.left + sizeFactor) {
						x = cRect.left + sizeFactor;
					} else if (x > pData.viewSize.x) {
						x = pData.viewSize.x;
					}

					pageCrop.bounds.right = (int) (x / pData.scaleX + 0.5f);

					cRect.right = x;
				}

				if (activeHandle == 6 || activeHandle == 7 || activeHandle == 8) {
					// bottom checks
					if (y < cRect.top + sizeFactor) {
						y = cRect.top + sizeFactor;
					} else if (y > pData.viewSize.y) {
						y = pData.viewSize.y;
					}

					pageCrop.bounds.bottom = (int) (y / pData.scaleY + 0.5f);
					cRect.bottom = y;
				}

				// Redraws the separate overlay view on the next animation frame.
				overlay.postInvalidateOnAnimation();
				return true;
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// End of gesture: bounds are spread only if a listener is set, a handle was held and
			// at least one move fetched pageCrop.
			dragging = false;

			if (cropListener != null && this.activeHandle != 0 && pageCrop != null) {
				// The listener must be a CropActivity, otherwise this cast throws.
				CropActivity activity = (CropActivity) cropListener;
				if (activity.applyMode != 0) {
					Song currentSong = activity.viewer.state.song;
					// A full-page crop is spread as emptied bounds rather than as a copy; an
					// anchor whose bounds are null stays null in that case.
					boolean fullPage = pageCrop.isFullPage((int) getPageData().size.x, (int) getPageData().size.y);
					int mode = activity.applyMode;
					// applyMode 1 targets the other anchors of the current song that use the same
					// file, 2 every other anchor of the current song, and 3 every other anchor of
					// every song from songSource.
					if (mode == 1) {
						// other pages sharing the same layer
						ArrayList anchors = currentSong.anchors;
						for (int i = 0, size = anchors.size(); i < size; i++) {
							Anchor other = (Anchor) anchors.get(i);
							if (other != pageCrop && other.file == pageCrop.file) {
								if (fullPage) {
									if (other.bounds != null) {
										other.bounds.setEmpty();
									}
								} else if (other.bounds != null) {
									// set copies the values, so the other anchors never share
									// pageCrop's Rect and later drags do not move them.
									other.bounds.set(pageCrop.bounds);
								} else {
									other.bounds = new Rect(pageCrop.bounds);
								}
							}
						}
					} else if (mode == 2) {
						// all other pages of the current song
						ArrayList anchors = currentSong.anchors;
						for (int i = 0, size = anchors.size(); i < size; i++) {
							Anchor other = (Anchor) anchors.get(i);
							if (other != pageCrop) {
								if (fullPage) {
									if (other.bounds != null) {
										other.bounds.setEmpty();
									}
								} else if (other.bounds != null) {
									other.bounds.set(pageCrop.bounds);
								} else {
									other.bounds = new Rect(pageCrop.bounds);
								}
							}
						}
					} else if (mode == 3) {
						// all pages of every song
						ArrayList songs = activity.songSource.getSongs();
						for (int i = 0, size = songs.size(); i < size; i++) {
							ArrayList anchors = ((Song) songs.get(i)).anchors;
							for (int j = 0, count = anchors.size(); j < count; j++) {
								Anchor other = (Anchor) anchors.get(j);
								if (other != pageCrop) {
									if (fullPage) {
										if (other.bounds != null) {
											other.bounds.setEmpty();
										}
									} else if (other.bounds != null) {
										other.bounds.set(pageCrop.bounds);
									} else {
										other.bounds = new Rect(pageCrop.bounds);
									}
								}
							}
						}
					}
					// The other page views re-read their anchors so the copied bounds show at
					// once; the cast requires every child to be a CropPageView.
					SparseArray<PageView> childViews = activity.viewer.pageLayout.getChildViews();
					for (int i = 0, size = childViews.size(); i < size; i++) {
						PageView view = childViews.valueAt(i);
						if (view != this) {
							((CropPageView) view).updateCropRect();
						}
					}
				}
			}

			// Reset even when nothing was spread, so the next move fetches the anchor again.
			activeHandle = 0;
			pageCrop = null;
			return true;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			// Cancel only stops dragging and leaves activeHandle and pageCrop as they are.
			dragging = false;
		}
		return false;
	}

	/**
	 * Rebuilds cropRect from the current page's anchor: missing or full-page bounds give the whole
	 * view, otherwise each edge is multiplied by scaleX or scaleY, so bounds.right 1000 with
	 * scaleX 0.6 gives 600.
	 */
	public void updateCropRect() {
		final RectF cRect = this.cropRect;
		final PageData pData = this.pageData;
		if (pData.song != null) {
			Anchor anchor = pData.song.getAnchor(pData.pageIndex);
			if (!anchor.hasBounds() || anchor.isFullPage((int) pData.size.x, (int) pData.size.y)) {
				cRect.left = 0;
				cRect.top = 0;
				cRect.right = pData.viewSize.x;
				cRect.bottom = pData.viewSize.y;
			} else {
				float scale = pData.scaleX;
				cRect.left = anchor.bounds.left * scale;
				cRect.right = anchor.bounds.right * scale;
				scale = pData.scaleY;
				cRect.top = anchor.bounds.top * scale;
				cRect.bottom = anchor.bounds.bottom * scale;
			}
		}
		// A right or bottom edge of 0 is treated as unset and becomes the view size, and larger
		// values are clamped to it; left and top are not clamped.
		if (pData.viewSize != null) {
			if (cRect.right == 0) {
				cRect.right = pData.viewSize.x;
			} else if (cRect.right > pData.viewSize.x) {
				cRect.right = pData.viewSize.x;
			}

			if (cRect.bottom == 0) {
				cRect.bottom = pData.viewSize.y;
			} else if (cRect.bottom > pData.viewSize.y) {
				cRect.bottom = pData.viewSize.y;
			}
		}
	}

	/**
	 * Also normalizes stored bounds, replacing a right or bottom of 0 with the last page pixel
	 * (size minus one) before cropRect is derived; overlay is dereferenced here, so it must be
	 * assigned before page data with a song is set.
	 */
	@Override
	public void setPageData(PageData pageData) {
		super.setPageData(pageData);

		if (pageData != null && pageData.song != null) {
			Anchor anchor = pageData.song.getAnchor(pageData.pageIndex);
			// Cropping is offered only when the page's document is open, or for a picture.
			cropAvailable = anchor.file.isDocumentValid() || anchor.file.isImage();

			if (anchor.bounds != null) {
				if (anchor.bounds.right == 0) {
					anchor.bounds.right = (int) pageData.size.x - 1;
				}
				if (anchor.bounds.bottom == 0) {
					anchor.bounds.bottom = (int) pageData.size.y - 1;
				}
			}

			updateCropRect();
			overlay.invalidate();
		}
	}

	/**
	 * Returns false, so the view does not claim to cover every pixel it occupies.
	 */
	@Override
	public boolean isOpaque() {
		return false;
	}

	public CropPageView(Context context, PageLayoutManager pageReader, Point padding) {
		super(context, pageReader, padding);
	}
}
