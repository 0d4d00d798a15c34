/*
 * Draws a resizable piano staff annotation made of SVG pieces laid left to right, one per code in
 * segmentTypes: 0 start, 1 middle, 2 single end, 3 double end. loadImages and loadOptionalImages
 * fetch only the images those codes need and derive startWidth, segmentWidth and staffHeight.
 * updatePoints turns these and the origin into a padded bounding box and eight handle points.
 * drawShape renders the pieces at page scale, and resize changes the scale or adds and removes
 * segments. getPoints and the float[] constructor share one flat layout: origin, scale, count,
 * then the codes.
 */
package unnamed;

import com.caverock.androidsvg.SVG;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.quabevel.mobilesheetsfree.R;

import java.util.Arrays;

public final class PianoStaff extends Annotation2 {
	public SVG startImage;
	public SVG middleImage;
	public SVG singleEndImage;
	public SVG doubleEndImage;
	/**
	 * startWidth, segmentWidth and staffHeight are unscaled SVG document sizes, falling back to
	 * 100, 48 and 154 when an image reports 0.
	 */
	public float startWidth;
	public float segmentWidth;
	public float staffHeight;
    /**
     * Set by updateDragPosition to staffHeight*scale at the start of a drag; resize measures
     * height changes from this baseline.
     */
    public float scaledHeight = 0;
	public float scale = 1;
	/**
	 * The page-only scale factors from the last drawShape call, before the annotation's own scale
	 * is applied.
	 */
	public float scaleX = 1, scaleY = 1;
	/** Bounds of a staff segment */
	public final RectF bounds = new RectF();
	/**
	 * The origin is the staff's left edge and its vertical centre.
	 */
	public float originX, originY;
	public int[] segmentTypes;
	/**
	 * Cancelled and re-posted each time a segment is added during a drag, and cleared when the
	 * drag ends.
	 */
	public SwitchRunnable pendingRemover;

	/**
	 * Keeps the caller's segmentTypes array by reference. It must be set before loadImages runs,
	 * because loadImages scans it.
	 */
	public PianoStaff(int layer, int id, int page,
					  float originX, float originY, float scale, int segmentTypes[],
					  float pageWidth, float pageHeight, Anchor anchor, float referenceWidth, float referenceHeight,
					  int color) {
		super(layer, id, page, 6, 100, pageWidth, pageHeight, anchor, referenceWidth, referenceHeight, color);

		type = 6;
		// Shape kind 6 among the type 6 shapes (line 0 ... piano staff 6).
		drawMode = 6;

		this.originX = originX;
		this.originY = originY;
		this.scale = scale;
		this.segmentTypes = segmentTypes;

		loadImages();
	}

	/**
	 * values holds {originX, originY, scale, count, code0, ...}. For example, {10, 20, 1.5, 3, 0,
	 * 1, 3} gives a start, a middle and a double-end segment at scale 1.5.
	 */
	public PianoStaff(int layer, int id, int page, float values[], float pageWidth, float pageHeight,
					  Anchor anchor, float referenceWidth, float referenceHeight, int color) {
		super(layer, id, page, 6, 100, pageWidth, pageHeight, anchor, referenceWidth, referenceHeight, color);

		type = 6;
		// Shape kind 6 among the type 6 shapes (line 0 ... piano staff 6).
		drawMode = 6;
		originX = values[0];
		originY = values[1];
		scale = values[2];

		int length = (int)values[3];
		segmentTypes = new int[length];
		for (int y = 0; y < length; y++)
		{
			segmentTypes[y] = (int)values[4 + y];
		}

		loadImages();
	}

	/**
	 * Loads the staff images
	 */
	public void loadImages() {
		// Scans the codes so only the needed optional images are fetched. The start image is
		// fetched every time.
		boolean middle=false, singleEnd=false, doubleEnd = false;
		for(int s : segmentTypes) {
			if(s == 1) {
				middle = true;
			}
			else if(s == 2) {
				singleEnd = true;
			}
			else if(s == 3) {
				doubleEnd = true;
			}
		}

		// White variants are chosen while inverted is set.
		try {
			HostActivity activity = SheetsApplication.instance.activity;

			startImage = SVG.getFromResource(activity, inverted ? R.raw.piano_staff_start_white : R.raw.piano_staff_start);
			if (middle) {
				middleImage = SVG.getFromResource(activity, inverted ? R.raw.piano_staff_middle_white : R.raw.piano_staff_middle);
			}
			if (singleEnd) {
				singleEndImage = SVG.getFromResource(activity, inverted ? R.raw.piano_staff_single_end_white : R.raw.piano_staff_single_end);
			}
			if (doubleEnd) {
				doubleEndImage = SVG.getFromResource(activity, inverted ? R.raw.piano_staff_double_end_white : R.raw.piano_staff_double_end);
			}
		} catch(Exception e) {}

		startWidth = startImage.getDocumentWidth();
		// A zero document size falls back to the default units, so later width and height maths is
		// never scaled by 0.
		if (startWidth == 0) {
			startWidth = 100;
		}

		staffHeight = startImage.getDocumentHeight();
		if (staffHeight == 0) {
			staffHeight = 154;
		}

		// If we have the middle, single end or double end
		if(middle || singleEnd || doubleEnd) {
			// One width serves all three segment kinds. It is taken from the first of middle,
			// single end and double end that loaded.
			if(middleImage != null) {
				segmentWidth = middleImage.getDocumentWidth();
			}
			else if(singleEndImage != null) {
				segmentWidth = singleEndImage.getDocumentWidth();
			}
			else {
				segmentWidth = doubleEndImage.getDocumentWidth();
			}

			if(segmentWidth == 0) {
				segmentWidth = 48;
			}
		}
	}

	/**
	 * Loads optional images, if required,
	 * doesn't load the segments if they are already loaded
	 */
	public void loadOptionalImages() {
		// Leaves startImage and staffHeight alone, and sets segmentWidth only while it is still 0.
		// A staff that held only a start segment gets its segment width when resize first appends
		// a middle piece.
		boolean middle=false, singleEnd=false, doubleEnd = false;
		for(int s : segmentTypes) {
			if(s == 1) {
				middle = true;
			}
			else if(s == 2) {
				singleEnd = true;
			}
			else if(s == 3) {
				doubleEnd = true;
			}
		}

		// Load the optional images, skipping images that are already loaded
		try {
			HostActivity activity = SheetsApplication.instance.activity;
			// The null checks keep already loaded images, so repeated calls during a drag fetch
			// each image only once.
			if (middle && middleImage == null) {
				middleImage = SVG.getFromResource(activity, inverted ? R.raw.piano_staff_middle_white : R.raw.piano_staff_middle);
			}
			if (singleEnd && singleEndImage == null) {
				singleEndImage = SVG.getFromResource(activity, inverted ? R.raw.piano_staff_single_end_white : R.raw.piano_staff_single_end);
			}
			if (doubleEnd && doubleEndImage == null) {
				doubleEndImage = SVG.getFromResource(activity, inverted ? R.raw.piano_staff_double_end_white : R.raw.piano_staff_double_end);
			}
		} catch(Exception e) {}

		// If we have the middle, single end or double end
		if(middle || singleEnd || doubleEnd) {
			if(segmentWidth == 0) {
				if(middleImage != null) {
					segmentWidth = middleImage.getDocumentWidth();
				}
				else if(singleEndImage != null) {
					segmentWidth = singleEndImage.getDocumentWidth();
				}
				else {
					segmentWidth = doubleEndImage.getDocumentWidth();
				}

				if(segmentWidth == 0) {
					segmentWidth = 48;
				}
			}
		}
	}

	@Override
	public void updatePoints() {
		// Calculate the starting point of the rectangle
		float startX = originX - padding;
		// With staffHeight 154, scale 0.5, originY 200 and padding 0, the staff spans y 161.5 to
		// 238.5.
		float startY = originY - staffHeight*scale/2 - padding;
		float endY = originY + staffHeight*scale/2 + padding;

		// Calculate the final x
		float endX = originX + startWidth*scale;

		// The loop starts at 1 because the first code is measured as the start piece. With originX
		// 10, startWidth 100, segmentWidth 48, scale 1 and three codes, endX = 10 + 100 + 48 + 48
		// = 206.
		for(int i=1; i<segmentTypes.length; i++) {
			endX += segmentWidth*scale;
		}

		// Set the the bounding box
		if (boundPoints == null)
			boundPoints = new float[2*4];
		// The box corners go clockwise from top-left, padded on every side.
		boundPoints[0] = startX;
		boundPoints[1] = startY;
		boundPoints[2] = endX + padding;
		boundPoints[3] = startY;
		boundPoints[4] = endX + padding;
		boundPoints[5] = endY;
		boundPoints[6] = startX;
		boundPoints[7] = endY;

		// Adjust the center x
        center.x = (endX - originX)/2.0f + originX;
        // center.x is the midpoint between originX and the unpadded endX.
        center.y = originY;

		// Polygon points are different than the bounding box points
		if (handlePoints == null)
			handlePoints = new float[2*8];
		// The handle polygon uses the unpadded rectangle.
		float left = startX + padding;
		float right = boundPoints[2] - padding;
		float top = startY + padding;
		float bottom = endY - padding;

		// Keep the polygon at least one handle radius wide and high
		float width = left - right;
		// width is negative when left < right, so its absolute value is used. If the rectangle is
		// narrower than handleRadius, each side grows by the shortfall. For example, width 10 with
		// radius 24 grows each side by 14, giving 38.
		if (Math.abs(width) < handleRadius) {
			float grow = handleRadius - Math.abs(width);
			left -= grow;
			right += grow;
		}
		float height = top - bottom;
		if (Math.abs(height) < handleRadius) {
			float grow = handleRadius - Math.abs(height);
			top -= grow;
			bottom += grow;
		}

		// The eight handle points run clockwise from top-left, alternating corners and edge
		// midpoints. Index 8 and 9 hold the bottom-right corner.
		handlePoints[0] = left;
		handlePoints[1] = top;
		handlePoints[2] = center.x;
		handlePoints[3] = top;
		handlePoints[4] = right;
		handlePoints[5] = top;
		handlePoints[6] = right;
		handlePoints[7] = center.y;
		handlePoints[8] = right;
		handlePoints[9] = bottom;
		handlePoints[10] = center.x;
		handlePoints[11] = bottom;
		handlePoints[12] = left;
		handlePoints[13] = bottom;
		handlePoints[14] = left;
		handlePoints[15] = center.y;
	}

	@Override
	public java.lang.Object clone() {
		Annotation2 p = copy();
		return p;
	}

	@Override
	public Annotation2 copy() {
		// The copy is returned unselected and with inverted cleared. The next drawShape call that
		// asks for inverted colours therefore reloads the white images for it.
		Annotation2 annot = new PianoStaff(detailId,id,layer,originX,originY,scale,segmentTypes,zoom,zoomY,anchor,sourcePageWidth,sourcePageHeight,version);
		annot.copyFrom(this);

		annot.selected = false;
		annot.inverted = false;

		return annot;
	}

	@Override
	public void copyTo(Annotation2 annot) {
		annot.copyFrom(this);
		if (annot instanceof PianoStaff) {
			PianoStaff staff = (PianoStaff) annot;

			staff.originX = originX;
			staff.originY = originY;
			staff.scale = scale;
			// The target gets its own array, so later changes to segmentTypes on one staff leave
			// the other alone.
			staff.segmentTypes = segmentTypes.clone();

			// These flags are cleared so the target is not drawn as selected or mid-drag.
			staff.selected = false;
			staff.dragging = false;
			staff.geometryChanged = false;
		}
	}

	@Override
	public boolean isSameAs(Annotation2 annot) {
		if (!super.isSameAs(annot))
			return false;

		PianoStaff staff = (PianoStaff)annot;
		// Segment codes are compared by content, not by array identity.
		return (originX == staff.originX && originY == staff.originY && scale == staff.scale && Arrays.equals(segmentTypes, staff.segmentTypes));
	}

	@Override
	public boolean hitTest(int action, float thickness, float vidCoords[], int len,
							   float otherCoords[], float screenWidth, float screenHeight, HitTestResult options) {
		boolean selectionPass = false;

		// With action 1, vidCoords[0..3] is a selection rectangle scaled by the screen size, and
		// the staff is picked only if its centre lies inside. Otherwise each x,y pair becomes a
		// small box tested against the bounds, stopping at the first hit.
		if(action == 1) {
			// Check if the region contains the center point of the staff
			float minX = vidCoords[0] / screenWidth;
			float minY = vidCoords[1] / screenHeight;
			float maxX = vidCoords[2] / screenWidth;
			float maxY = vidCoords[3] / screenHeight;

			selectionPass = GeometryUtils.pointInRect(center.x, center.y, minX, minY, maxX, maxY);
		}
		else {
			// Test each point pair against the bounding box
			for (int i = 0; i < len - 1; i += 2) {
				float x = vidCoords[i] / screenWidth;
				float y = vidCoords[i + 1] / screenHeight;
				// thickness is passed as the full box size, and intersects halves it.
				float halfWidth = thickness / screenWidth;
				float halfHeight = thickness / screenHeight;

				if (intersects(x, y, halfWidth, halfHeight)) {
					selectionPass = true;
					break;
				}
			}
		}

		return selectionPass;
	}

	/**
	 * While a layout is pending, boundPoints may be stale, so the origin is used instead.
	 */
	@Override
	public float getLeft() {
		if(geometryChanged) {
			return originX;
		}

		return super.getLeft();
	}

	public float getMinY() {
		return 0;
	}

	@Override
	public float getTop() {
		if(geometryChanged) {
			// This is the top of the staff without padding, the same edge updatePoints uses.
			return originY - staffHeight*scale/2;
		}

		return super.getTop();
	}

	@Override
	public int getPoints(float arr[]) {
		// Uses the same layout the float[] constructor reads. arr must hold at least 4 +
		// segmentTypes.length entries, and the return value is that count.
		arr[0] = originX;
		arr[1] = originY;
		arr[2] = scale;
		arr[3] = segmentTypes.length;

		for (int i = 0; i < segmentTypes.length; i++) {
				arr[4 + i] = segmentTypes[i];
		}

		return 4 + segmentTypes.length;
	}

	@Override
	public int getPointCount() {
		return 4 + segmentTypes.length;
	}

	@Override
	public float distanceTo(float x, float y) {
		// Measures the distance from the centre point, not from the nearest edge.
		return (float)Math.sqrt((center.x-x)*(center.x-x) + (center.y-y)*(center.y-y));
	}

	@Override
	public int getHandleAt(float x, float y) {
		int region = Annotation2.findHandle(this, x, y, true);
		// Any other region maps to 0, so only the three handles that resize handles (3, 5 and 7)
		// can start a resize.
		if (region == 5 || region == 3 || region == 7)
			return region;

		return 0;
	}

	/**
	 * These width, flip and rotation queries report 0 or false, and the setters ignore their
	 * input, so these calls cannot rotate or flip the staff.
	 */
	public int getScaledWidth(float scaleFactor) {
		return 0;
	}

	public int getFlipX() {
		return 0;
	}

	public int getFlipY() {
		return 0;
	}

	public void setRotation(float angle) {
	}

	public boolean isRotatable() {
		return false;
	}

	public void rotateBy(int angle) {
	}

	public void setFlipY(int flipY) {
	}

	public void setFlipX(int flipX) {
	}

	@Override
	public boolean intersectsRect(float left, float top, float right, float bottom) {
		// Like the area selection in hitTest, only the centre point is tested.
		return GeometryUtils.pointInRect(center.x, center.y, left, top, right, bottom);
	}

	@Override
	public boolean intersects(float x1, float y1, float width, float height) {
		// A zero width is a point test against the box's top-left corner (0,1) and bottom-right
		// corner (4,5).
		if (width == 0)
			return GeometryUtils.pointInRect(x1, y1, boundPoints[0], boundPoints[1], boundPoints[4], boundPoints[5]);

		float x = x1;
		float y = y1;

		float halfWidth = width / 2;
		float halfHeight = height / 2;

		// The query box is centred on (x1, y1): x2 and the shifted y1 are its minimum corner, and
		// top and bottom are its maximum x and y. A point (0.5, 0.5) with width 0.1 and height 0.2
		// gives x 0.45–0.55 and y 0.4–0.6.
		float x2 = x1 - halfWidth;
		y1 -= halfHeight;
		float top = x + halfWidth;
		float bottom = y + halfHeight;

		float left = boundPoints[0];
		float points1Y = boundPoints[1];
		float right = boundPoints[4];
		float rhsY = boundPoints[5];

		return GeometryUtils.rectsIntersect(x2, y1, top, bottom, left, points1Y, right, rhsY);
	}

	@Override
	public void move(float x, float y, boolean updateLayout) {
		// Turns the absolute pointer position into a delta from the current centre plus the drag
		// offset. With the centre at x 100, offset -5 and the pointer at 120, the delta is 15 and
		// the centre moves to 115.
		x = x - center.x + dragOffsetX;
		y = y - center.y + dragOffsetY;

		originX += x;
		originY += y;

		center.offset(x, y);

		// When updateLayout is false, the box and handle points keep their old values until
		// updatePoints runs.
		if (updateLayout)
			updatePoints();
	}

	@Override
	public void draw(Canvas canvas, Paint outlinePaint, Paint handlePaint, boolean active, boolean showCurrentSelection, PageView drawContext, float pageWidth, float pageHeight, int pageLeft, int pageTop, Paint fillPaint) {
		// The staff is drawn first, so the highlight and handles appear on top of it.
		drawShape(canvas, AppSettings.invertColors, showCurrentSelection, drawContext, pageWidth, pageHeight, pageLeft, pageTop);

		// These are the same page scale factors drawShape computes.
		float sw = pageWidth / (sourcePageWidth - pageLeft);
		float sh = pageHeight / (sourcePageHeight - pageTop);

		// The fill covers the top-left handle point (0,1) to the bottom-right one (8,9).
		if (hovered || (active && selected && !dragging && !geometryChanged)) {
			// The paint's original style is restored after the fill.
			Paint.Style s = fillPaint.getStyle();
			fillPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(handlePoints[0] * sw, handlePoints[1] * sh, handlePoints[8] * sw, handlePoints[9] * sh, fillPaint);
			fillPaint.setStyle(s);
		}

		// The edges join the eight handle points in order and close back to the first.
		if (active && selected && !dragging && !geometryChanged) {
			// Draw the polygon
			Annotation2.drawEdge(canvas, this, outlinePaint, 0, 2, sw, sh, 0, 0, -handleRadius, 0);
			Annotation2.drawEdge(canvas, this, outlinePaint, 2, 4, sw, sh, +handleRadius, 0, 0, 0);
			Annotation2.drawEdge(canvas, this, outlinePaint, 4, 6, sw, sh, 0, 0, 0, -handleRadius);
			Annotation2.drawEdge(canvas, this, outlinePaint, 6, 8, sw, sh, 0, handleRadius, 0, 0);
			Annotation2.drawEdge(canvas, this, outlinePaint, 8, 10, sw, sh, 0, 0, handleRadius, 0);
			Annotation2.drawEdge(canvas, this, outlinePaint, 10, 12, sw, sh, -handleRadius, 0, 0, 0);
			Annotation2.drawEdge(canvas, this, outlinePaint, 12, 0, sw, sh, 0, 0, 0, 0);

			// Draw the circle handles
			canvas.drawCircle(handlePoints[2] * sw, handlePoints[1] * sh, handleRadius, handlePaint);
			// Circles are drawn at the top-middle, right-middle and bottom-middle handle points.
			canvas.drawCircle(handlePoints[6] * sw, handlePoints[7] * sh, handleRadius, handlePaint);
			canvas.drawCircle(handlePoints[2] * sw, handlePoints[9] * sh, handleRadius, handlePaint);
		}
	}

	@Override
	public void drawShape(Canvas canvas, boolean invert, boolean drawPreviousSelection, DrawContext drawContext, float pageWidth, float pageHeight, int pageLeft, int pageTop) {
		// Draw each segment
		float startX, startY, endY, segmentHeight;
		float sw,sh;

		// Check for the draw white preference
		if(invert != inverted) {
			// Both branches set inverted to the requested value and reload images. This happens
			// only when the requested colours differ from the loaded ones, so ordinary redraws do
			// not refetch SVGs.
			if (this.inverted) {
				if (!invert) {
					this.inverted = invert;

					// Reload the images
					loadImages();
				}
			}
			else {
				if (invert) {
					this.inverted = invert;

					// Reload the images
					loadImages();
				}
			}
		}

		// Scale the images with the page
		sw = pageWidth / (sourcePageWidth - pageLeft);
		// The page scale per axis is stored in scaleX and scaleY before the annotation's scale is
		// applied.
		sh = pageHeight / (sourcePageHeight - pageTop);

		scaleX = sw;
		scaleY = sh;

		// The origin is the left edge and the vertical center of the staff
		startX = originX*sw;
		// The top and bottom edges are placed half the scaled staff height on each side of this
		// centre.
		float centerY = originY*sh;

		// Calculate the scale width and height
		sw *= scale;
		// From here on, sw and sh include the annotation's own scale.
		sh *= scale;

		// Calculate the segment height
		segmentHeight = this.staffHeight*sh;

		// Calc the top and bottom y coordinates
		startY = centerY - segmentHeight/2f;
		endY = centerY + segmentHeight/2f;

		int[] _segmentTypes = segmentTypes;

		// Each code draws its image in a box of its own width times sw, then advances startX. With
		// sw 2, startWidth 100 and segmentWidth 48, the start piece spans 200 units and each later
		// piece spans 96. Codes outside 0–3 are skipped without advancing.
		for(int segmentType : _segmentTypes) {
			if(segmentType == 0) {
				// Draw the bounds
				bounds.set(startX, startY, startX+startWidth*sw, endY);
				// The SVG document is sized to the target box before rendering.
				startImage.setDocumentWidth(startWidth*sw);
				startImage.setDocumentHeight(segmentHeight);
				startImage.renderToCanvas(canvas, bounds);

				startX += startWidth*sw;
			}
			else if(segmentType == 1) {
				bounds.set(startX, startY, startX+segmentWidth*sw, endY);
				middleImage.setDocumentWidth(segmentWidth*sw);
				middleImage.setDocumentHeight(segmentHeight);
				middleImage.renderToCanvas(canvas, bounds);

				startX += segmentWidth*sw;
			}
			else if(segmentType == 2) {
				bounds.set(startX, startY, startX+segmentWidth*sw, endY);
				singleEndImage.setDocumentWidth(segmentWidth*sw);
				singleEndImage.setDocumentHeight(segmentHeight);
				singleEndImage.renderToCanvas(canvas, bounds);

				startX += segmentWidth*sw;
			}
			else if(segmentType == 3) {
				bounds.set(startX, startY, startX+segmentWidth*sw, endY);
				doubleEndImage.setDocumentWidth(segmentWidth*sw);
				doubleEndImage.setDocumentHeight(segmentHeight);
				doubleEndImage.renderToCanvas(canvas, bounds);

				startX += segmentWidth*sw;
			}
		}
	}

	@Override
	public void resize(float vidX, float vidY, int action, boolean finalDrag) {
		// dx and dy are measured from the centre plus the drag offset, the same way move measures
		// them.
		float dx = vidX - center.x + dragOffsetX;
		float dy = vidY - center.y + dragOffsetY;
		// The minimum height is in the same units as scaledHeight.
		final float MINIMUM_HEIGHT = 80;

		switch (action) {
			case 3: {
				// Dragging upward (negative dy) grows the staff. Example: scaledHeight 154,
				// staffHeight 154 and dy -46 give height 200, so scale ≈ 1.30. With dy 100 the
				// height 54 is clamped to 80, so scale ≈ 0.52.
				float height = scaledHeight - dy;
				if (height < MINIMUM_HEIGHT)
					height = MINIMUM_HEIGHT;

				this.scale = height/staffHeight;
				updatePoints();
				break;
			}

			case 7: {
				// Here dy has the opposite sign, so dragging downward grows the staff.
				float height = scaledHeight + dy;
				if (height < MINIMUM_HEIGHT)
					height = MINIMUM_HEIGHT;

				this.scale = height/staffHeight;
				updatePoints();
				break;
			}

			// Add or remove a staff segment
			case 5:
				// If we're past the segment extents,
				// then add a segment
				if(dx > segmentWidth*scale) {
					// First copy the original segment array
					int[] _segmentTypes = segmentTypes;

					// Dragging more than one scaled segment width right of the centre appends a
					// middle code (1). While segmentWidth is still 0, any rightward drag passes
					// this test.
					segmentTypes = new int[_segmentTypes.length + 1];

					System.arraycopy(_segmentTypes, 0, segmentTypes, 0, _segmentTypes.length);

					// Add a new segment to the end
					segmentTypes[segmentTypes.length - 1] = 1;

					// Restart the delayed task
					if (pendingRemover != null)
						AnnotationEditor.instance.handler.removeCallbacks(pendingRemover);
					else
						pendingRemover = new SwitchRunnable(this, 3);

					// Posting again after removeCallbacks means the task runs only 850 ms after
					// the most recent addition.
					AnnotationEditor.instance.handler.postDelayed(pendingRemover, 850);

					// If the middle image hasn't been loaded, then load all of the optional images
					if (middleImage == null)
						loadOptionalImages();

					// Calls updateDragPosition after the change, which refreshes scaledHeight.
					updateDragPosition(vidX, vidY);
					updatePoints();
				} else if(dx < -segmentWidth*scale) {
					// Delete the last segment
					// First copy the original segment array
					int[] _segmentTypes = segmentTypes;

					// The last remaining code is never removed, so at least one segment is always
					// kept.
					if (_segmentTypes.length > 1) {
						segmentTypes = new int[_segmentTypes.length-1];
						System.arraycopy(_segmentTypes, 0, segmentTypes, 0, _segmentTypes.length-1);

						pendingRemover = null;

						updateDragPosition(vidX, vidY);
						updatePoints();
					}
				}

				break;
		}

		// Ending the drag cancels any pending task and recomputes the points.
		if (finalDrag) {
			if (pendingRemover != null)
				AnnotationEditor.instance.handler.removeCallbacks(pendingRemover);

			pendingRemover = null;

			updatePoints();
		}

		// modified is set on every call, even when nothing changed.
		modified = true;
	}

	@Override
	public void updateDragPosition(float vidX, float vidY) {
		super.updateDragPosition(vidX, vidY);
		// Captures the current scaled height as the baseline for top and bottom resizing.
		scaledHeight = staffHeight*scale;
	}

    /** The staff is drawn without opacity. */
    @Override
    public boolean supportsOffset() {
        return false;
    }
}
