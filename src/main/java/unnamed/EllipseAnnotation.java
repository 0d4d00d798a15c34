/*
 * Ellipse or circle page annotation that stores its shape either as a center and radius or, once
 * useRect is set, as a bounding RectF. It keeps center, boundPoints and handles derived from
 * whichever form is active. Editing calls such as move, resize and hitTest change the geometry,
 * set modified and geometryChanged, and rebuild bounds through updatePoints when an edit finishes.
 * drawShape scales page coordinates to the view, applies inversion and color-mode substitution to
 * the paints, and caches scaledRect, scaledCenter and scaledRadius, which draw reuses for the
 * selection outline.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.radaee.pdf.Page;

public final class EllipseAnnotation extends AnnotationBase {
    /**
     * ARGB fill color; 0 draws no fill, and -1 is replaced by the color-mode color in drawShape.
     */
    public int fillColor = 0;
    /**
     * Radius in page units, taken from the horizontal distance of the constructor points.
     */
    public float radius = 0;
    /**
     * Created only outside layer mode, so every use checks it for null.
     */
    public Paint fillPaint = null;
    /**
     * When true, the shape is the oval inscribed in rect and center follows rect's midpoint; no
     * method here sets it back to false on the same object.
     */
    public boolean useRect = false;
    public RectF rect = null;
    /**
     * View-space geometry cached by drawShape: scaledRect for an oval, or scaledCenter with
     * scaledRadius for a circle; a scaledRadius of -1 means a circle is being drawn as an oval.
     */
    public RectF scaledRect = null;
    /**
     * Reused box for the fill oval, inset from scaledRect by the stroke.
     */
    public RectF strokeOvalRect = null;
    public PointF scaledCenter = null;
    public float scaledRadius;

    public EllipseAnnotation(final int pageNumber, final int annotationId, final int groupId, float[] points,
        final int strokeColor, final int fillColor, final float strokeWidth, final int opacity,
        final float pageOffsetX, final float pageOffsetY, final Anchor anchor, final float pageWidth,
        final float pageHeight, final int rotation) {
        super(pageNumber, annotationId, groupId, 6, strokeColor, strokeWidth, false, 0, opacity, pageOffsetX,
            pageOffsetY, anchor, pageWidth, pageHeight, rotation, 2);
        // Points use the getPoints layout x0,y0,x1,y1, and the radius comes from the x distance
        // only; e.g. {10,20,30,20} gives a circle at (10,20) with radius 20.
        this.center = new PointF(points[0], points[1]);
        this.radius = Math.abs(points[2] - points[0]);
        // A differing second y means a bounding box instead; e.g. {10,20,30,50} becomes rect
        // (10,20)-(30,50), and center stays at the first point until updatePoints moves it to the
        // rect midpoint.
        if (!AppUtils.equalsWithPrecision(points[3], points[1], 4)) {
            this.useRect = true;
            this.rect = new RectF(points[0], points[1], points[2], points[3]);
        }
        this.fillColor = fillColor;

        // Initialize fill paint
        if (!layerMode) {
            this.fillPaint = new Paint();
            this.fillPaint.setStyle(Paint.Style.FILL);
            this.fillPaint.setColor(fillColor);
            // Opacity is a percentage, so 2.55 maps 0..100 onto alpha 0..255; e.g. 40 gives 102.
            this.fillPaint.setAlpha((int) (this.opacity * 2.55f));
            this.fillPaint.setAntiAlias(true);
        }
    }

    @Override
    public final void setFillColor(final int color) {
        // Switching to or from the -1 default resets appliedColorMode to 0, so drawShape repeats
        // its color-mode pass whenever the current mode is not 0.
        this.appliedColorMode = ((this.fillColor == -1 || color == -1) ? 0 : this.appliedColorMode);
        this.modified |= (color != this.fillColor);
        this.fillColor = color;
        if (this.fillPaint != null) {
            // While the shape is inverted, the paint needs the inverted color, so setInverted
            // rebuilds both paints from the stored colors.
            if (this.inverted) {
                this.setInverted(true);
            }
            else {
                this.fillPaint.setColor(color);
                this.fillPaint.setAlpha(this.getAlpha());
            }
        }
    }

    @Override
    public final void setStrokeColor(final int color) {
        // Same default-color and inversion handling as setFillColor, but strokePaint is used
        // without a null check.
        this.appliedColorMode = ((this.strokeColor == -1 || color == -1) ? 0 : this.appliedColorMode);
        this.modified |= (color != this.strokeColor);
        this.strokeColor = color;
        if (this.inverted) {
            this.setInverted(true);
        }
        else {
            this.strokePaint.setColor(color);
            this.strokePaint.setAlpha(this.getAlpha());
        }
    }

    @Override
    public final void setOpacity(final int opacity) {
        super.setOpacity(opacity);
        // The paints keep their own alpha, so it is refreshed from getAlpha after the stored
        // opacity changes.
        this.strokePaint.setAlpha(this.getAlpha());
        if (this.fillPaint != null) {
            this.fillPaint.setAlpha(this.getAlpha());
        }
    }

    @Override
    public final void updatePoints() {
        // boundPoints is allocated lazily and holds four x,y corners clockwise from top-left: 0-1
        // top-left, 2-3 top-right, 4-5 bottom-right, 6-7 bottom-left.
        if (this.boundPoints == null) {
            this.boundPoints = new float[8];
        }
        // The box extends half the stroke plus padding past the shape; e.g. center (50,50), radius
        // 20, stroke 4 and padding 0 give a margin of 2 and corners at 28 and 72 on both axes.
        final float margin = this.strokeWidth / 2.0f + this.padding;
        if (this.useRect) {
            this.boundPoints[0] = this.rect.left - margin;
            this.boundPoints[1] = this.rect.top - margin;
            this.boundPoints[2] = this.rect.right + margin;
            this.boundPoints[3] = this.rect.top - margin;
            this.boundPoints[4] = this.rect.right + margin;
            this.boundPoints[5] = this.rect.bottom + margin;
            this.boundPoints[6] = this.rect.left - margin;
            this.boundPoints[7] = this.rect.bottom + margin;
        }
        else {
            this.boundPoints[0] = this.center.x - this.radius - margin;
            this.boundPoints[1] = this.center.y - this.radius - margin;
            this.boundPoints[2] = this.center.x + this.radius + margin;
            this.boundPoints[3] = this.center.y - this.radius - margin;
            this.boundPoints[4] = this.center.x + this.radius + margin;
            this.boundPoints[5] = this.center.y + this.radius + margin;
            this.boundPoints[6] = this.center.x - this.radius - margin;
            this.boundPoints[7] = this.center.y + this.radius + margin;
        }
        // Center is re-derived so rect shapes keep it at the box midpoint, which move, resize and
        // the handles measure from.
        if (this.useRect) {
            this.center.x = this.rect.left + this.rect.width() / 2.0f;
            this.center.y = this.rect.top + this.rect.height() / 2.0f;
        }
        updateHandles(this, this.center);
    }

    @Override
    public final void syncToPage() {
        // Only an annotation that already exists on the page and has a renderer is written;
        // otherwise only modified is cleared.
        if (this.existsOnPage && this.renderer != null) {
            // Stroke width is written only when it differs from the renderer's at 4-digit
            // precision, and each color only when its alpha-merged ARGB value differs, so
            // unchanged properties cause no page writes.
            if (!AppUtils.equalsWithPrecision(this.renderer.getStrokeWidth(), this.strokeWidth, 4)) {
                Page.A(((Page) this.renderer.page).a, this.renderer.handle, this.strokeWidth);
            }
            final int strokeArgb = AppUtils.withAlphaBits(this.strokeColor, this.getAlpha());
            if (this.renderer.getStrokeColor() != strokeArgb) {
                this.renderer.setStrokeColor(strokeArgb);
            }
            final int fillArgb = AppUtils.withAlphaBits(this.fillColor, this.getAlpha());
            if (Page.f(((Page) this.renderer.page).a, this.renderer.handle) != fillArgb) {
                Page.v(((Page) this.renderer.page).a, this.renderer.handle, fillArgb);
            }
        }
        this.modified = false;
    }

    public final void setInverted(final boolean inverted) {
        int color = this.strokeColor;
        int fillColor = this.fillColor;
        if (inverted) {
            // XOR with 0xFFFFFF flips the RGB bits and keeps alpha; e.g. opaque black 0xFF000000
            // becomes opaque white 0xFFFFFFFF.
            color ^= 0xFFFFFF;
            fillColor ^= 0xFFFFFF;
        }
        this.strokePaint.setColor(color);
        this.strokePaint.setAlpha(this.getAlpha());
        if (this.fillPaint != null) {
            this.fillPaint.setColor(fillColor);
            this.fillPaint.setAlpha(this.getAlpha());
        }
        this.inverted = inverted;
        // Marks the color-mode pass as stale, so the next non-inverted drawShape reapplies mode
        // colors to any -1 default that the raw colors above overwrote.
        this.appliedColorMode = -1;
    }

    public final void convertToRect() {
        this.useRect = true;
        // Uses the circle's bounding square, e.g. center (50,50) and radius 20 give (30,30,70,70),
        // so the outline looks the same after conversion.
        this.rect = new RectF(this.center.x - this.radius, this.center.y - this.radius,
                              this.center.x + this.radius, this.center.y + this.radius);
    }

    @Override
    public final Annotation2 copy() {
        float[] points;
        // Geometry is re-encoded in the constructor's layout: either the rect edges, or the center
        // plus a point one radius to the right on the same y, which the constructor reads as a
        // circle.
        if (this.useRect) {
            points = new float[] { this.rect.left, this.rect.top, this.rect.right, this.rect.bottom };
        }
        else {
            points = new float[] { this.center.x, this.center.y, this.center.x + this.radius, this.center.y };
        }
        final EllipseAnnotation ellipseAnnotation = new EllipseAnnotation(this.detailId, this.id,
            this.layer, points, this.strokeColor, this.fillColor, this.strokeWidth, this.opacity,
            this.zoom, this.zoomY, this.anchor, this.sourcePageWidth, this.sourcePageHeight, this.version);
        // After the base state is copied, selection, inversion and the applied color mode are
        // reset, so the copy starts unselected with paints in their raw colors.
        ellipseAnnotation.copyFrom(this);
        ellipseAnnotation.selected = false;
        ellipseAnnotation.inverted = false;
        ellipseAnnotation.appliedColorMode = 0;
        return ellipseAnnotation;
    }

    @Override
    public final void copyTo(final Annotation2 other) {
        other.copyFrom(this);
        // Shape fields are copied only into another ellipse; rect and fillPaint are duplicated so
        // that later edits to one object do not reach the other's box or fill paint, and the
        // target's color-mode pass is reset.
        if (other instanceof EllipseAnnotation) {
            final EllipseAnnotation ellipseAnnotation;
            (ellipseAnnotation = (EllipseAnnotation)other).radius = this.radius;
            ellipseAnnotation.useRect = this.useRect;
            ellipseAnnotation.rect = ((this.rect == null) ? null : new RectF(this.rect));
            ellipseAnnotation.fillColor = this.fillColor;
            ellipseAnnotation.fillPaint = ((this.fillPaint != null) ? new Paint(this.fillPaint) : null);
            ellipseAnnotation.appliedColorMode = 0;
            this.finishCopyTo(ellipseAnnotation);
        }
    }

    @Override
    public final Object clone() {
        return this.copy();
    }

    @Override
    public final boolean isSameAs(final Annotation2 other) {
        if (super.isSameAs(other)) {
            final EllipseAnnotation ellipseAnnotation;
            // Shapes match only when useRect is the same; rects are compared only in rect mode,
            // while center, radius (via Float.compare) and fill color are compared in both modes.
            if (this.useRect == (ellipseAnnotation = (EllipseAnnotation)other).useRect) {
                return (!this.useRect || this.rect.equals(ellipseAnnotation.rect)) && this.center.equals(
                    other.center) && Float.compare(this.radius, ellipseAnnotation.radius) == 0 && this.fillColor == ellipseAnnotation.fillColor;
            }
        }
        return false;
    }

    @Override
    public final boolean hitTest(final int mode, final float tolerance, final float[] points, final int count,
        final float[] previousPoints, final float scaleX, final float scaleY, final HitTestResult options) {
        // Mode 1 treats points as a cut rectangle x1,y1,x2,y2 in view coordinates, converted to
        // page units by the scales, and tests it against the shape's box: the rect, or the
        // circle's bounding square.
        if (mode == 1) {
            float x1 = points[0] / scaleX;
            float y1 = points[1] / scaleY;
            float x2 = points[2] / scaleX;
            float y2 = points[3] / scaleY;
            RectF rect;
            if (this.useRect) {
                rect = this.rect;
            }
            else {
                rect = new RectF(this.center.x - this.radius, this.center.y - this.radius,
                                 this.center.x + this.radius, this.center.y + this.radius);
            }
            // Entered when the cut does not span the full width; it returns false so the shape
            // stays, trimmed if the cut crosses its full height.
            if (!(x1 < rect.left) || !(x2 > rect.right)) {
                // A cut through the full height keeps the part on one side of it
                if (y1 < rect.top && y2 > rect.bottom
                    && (x1 > rect.left && x1 < rect.right || x2 > rect.left && x2 < rect.right)) {
                    this.useRect = true;
                    // If x1 is inside the box, the cut covers the right part and the left part up
                    // to x1 is kept; otherwise the part from x2 rightward is kept. E.g. box x
                    // 0..100 with cut 60..150 keeps 0..60, and cut -50..40 keeps 40..100. Trimming
                    // turns a circle into an oval.
                    if (x1 > rect.left) {
                        x2 = rect.left;
                    }
                    else {
                        x1 = rect.right;
                    }
                    this.center.x = (x2 + x1) / 2.0f;
                    this.rect = new RectF(x2, rect.top, x1, rect.bottom);
                    this.updatePoints();
                    options.changed = true;
                    this.modified = true;
                    this.geometryChanged = true;
                }
                return false;
            }
            // Reached only when the cut spans the full width; if it misses the full height, a y
            // edge inside the box trims the shape vertically in the same way.
            if (!(y1 < rect.top) || !(y2 > rect.bottom)) {
                // A cut through the full width keeps the part on one side of it
                if (y1 > rect.top && y1 < rect.bottom || y2 > rect.top && y2 < rect.bottom) {
                    this.useRect = true;
                    // If y1 is inside, the top part down to y1 is kept, otherwise the bottom part
                    // from y2; e.g. box y 0..100 with cut 70..200 keeps 0..70.
                    if (y1 > rect.top) {
                        y2 = rect.top;
                    }
                    else {
                        y1 = rect.bottom;
                    }
                    this.center.y = (y1 + y2) / 2.0f;
                    this.rect = new RectF(rect.left, y2, rect.right, y1);
                    this.updatePoints();
                    options.changed = true;
                    this.modified = true;
                    this.geometryChanged = true;
                }
                return false;
            }
            // The cut covers the whole box, so the whole shape is hit.
            return true;
        }
        // Other modes test each x,y pair, where count is the number of floats, against a tolerance
        // box; e.g. count 6 checks pairs at 0, 2 and 4 and returns true at the first hit.
        int index = 0;
        while (true) {
            final int last = count - 1;
            if (index >= last) {
                return false;
            }
            if (this.intersects(points[index] / scaleX, points[index + 1] / scaleY, tolerance / scaleX,
                tolerance / scaleY)) {
                break;
            }
            index += 2;
        }
        return true;
    }

    @Override
    public final int getPoints(final float[] points) {
        // Writes the constructor layout and returns the float count, 4, so the array needs room
        // for four values.
        if (this.useRect) {
            points[0] = this.rect.left;
            points[1] = this.rect.top;
            points[2] = this.rect.right;
            points[3] = this.rect.bottom;
        }
        else {
            points[0] = this.center.x;
            points[1] = this.center.y;
            points[2] = this.center.x + this.radius;
            points[3] = this.center.y;
        }
        return 4;
    }

    @Override
    public final float distanceTo(final float x, final float y) {
        // Measured from center, which in rect mode is the box midpoint once updatePoints has run.
        return (float)Math.sqrt(((this.center.x - x) * (this.center.x - x) + (this.center.y - y) * (this.center.y - y)));
    }

    @Override
    public final int getFillColor() {
        return this.fillColor;
    }

    @Override
    public final int getStrokeColor() {
        return this.strokeColor;
    }

    @Override
    public final float getLeft() {
        // While dragging, the live edge minus half the stroke is returned, without padding, in
        // place of the base value.
        if (this.dragging) {
            final float halfStroke = this.strokeWidth / 2.0f;
            if (this.useRect) {
                return this.rect.left - halfStroke;
            }
            return this.center.x - this.radius - halfStroke;
        }
        return super.getLeft();
    }

    @Override
    public final int getType() {
        return 4;
    }

    @Override
    public final int getHandleAt(final float x, final float y) {
        return AnnotationBase.findHandle(this, x, y, true);
    }

    @Override
    public final float getTop() {
        if (this.dragging) {
            final float halfStroke = this.strokeWidth / 2.0f;
            if (this.useRect) {
                return this.rect.top - halfStroke;
            }
            return this.center.y - this.radius - halfStroke;
        }
        return super.getTop();
    }

    @Override
    public final boolean intersectsRect(final float left, final float top, final float right, final float bottom) {
        // Rect mode uses boundPoints' top-left (0,1) and bottom-right (4,5) corners, so it
        // includes padding and needs updatePoints to have run; circle mode uses radius plus half
        // the stroke.
        if (this.useRect) {
            return GeometryUtils.rectsIntersect(this.boundPoints[0], this.boundPoints[1], this.boundPoints[4],
                this.boundPoints[5], left, top, right, bottom);
        }
        return GeometryUtils.circleIntersectsRect(this.center.x, this.center.y, this.radius + this.strokeWidth / 2.0f,
            left, top, right, bottom);
    }

    @Override
    public final boolean intersects(final float x, final float y, final float width, final float height) {
        if (this.useRect) {
            // A zero width selects a point test; otherwise a width-by-height box centered on (x,y)
            // is tested.
            if (width == 0.0f) {
                return GeometryUtils.pointInRect(x, y, this.boundPoints[0], this.boundPoints[1], this.boundPoints[4],
                    this.boundPoints[5]);
            }
            return GeometryUtils.rectsIntersect(x - width / 2.0f, y - height / 2.0f, x + width / 2.0f,
                y + height / 2.0f, this.boundPoints[0], this.boundPoints[1], this.boundPoints[4],
                this.boundPoints[5]);
        }
        else {
            if (width == 0.0f) {
                // Compares squared distances to avoid a square root: center (0,0), radius 10 and
                // stroke 4 give a reach of 12, so (8,8) hits because 128 <= 144.
                final float dx = x - this.center.x;
                final float dy = y - this.center.y;
                final float reach = this.radius + this.strokeWidth / 2.0f;
                return dx * dx + dy * dy <= reach * reach;
            }
            return GeometryUtils.circleIntersectsRect(this.center.x, this.center.y,
                this.radius + this.strokeWidth / 2.0f, x - width / 2.0f, y - height / 2.0f, x + width / 2.0f,
                y + height / 2.0f);
        }
    }

    @Override
    public final void move(final float x, final float y, final boolean finished) {
        // Moves center to (x + dragOffsetX, y + dragOffsetY); e.g. center x 50, dragOffsetX -5 and
        // x 100 give dx 45 and a new center x of 95. The rect shifts by the same amount.
        final float dx = x - this.center.x + this.dragOffsetX;
        final float dy = y - this.center.y + this.dragOffsetY;
        if (this.useRect) {
            this.rect.offset(dx, dy);
        }
        this.center.offset(dx, dy);
        // Bounds and handles are rebuilt only when the drag finishes; while dragging, getLeft and
        // getTop compute the live edges.
        if (finished) {
            this.updatePoints();
        }
        this.modified = true;
        this.geometryChanged = true;
    }

    @Override
    public final void draw(final Canvas canvas, final Paint paint, final Paint paint2, final boolean showSelection,
        final boolean layerEnabled, final PageView pageView, final float viewWidth, final float viewHeight,
        final int paddingX, final int paddingY, final Paint outlinePaint) {
        // Runs first because it fills scaledRect, scaledCenter and scaledRadius, which the outline
        // below is drawn with.
        drawShape(canvas, AppSettings.invertColors, layerEnabled, pageView, viewWidth, viewHeight, paddingX, paddingY);
        if (this.hovered || (showSelection && this.selected && !this.locked && !this.dragging)) {
            final float strokeWidth = outlinePaint.getStrokeWidth();
            // The outline is widened by the stroke times selectionStrokeScale, and its width is
            // restored afterwards so the passed paint is left as it came.
            outlinePaint.setStrokeWidth(strokeWidth + this.strokeWidth * this.selectionStrokeScale);
            outlinePaint.setStrokeCap(this.strokePaint.getStrokeCap());
            if (this.useRect || this.scaledRadius < 0.0f) {
                canvas.drawOval(this.scaledRect, outlinePaint);
            }
            else {
                canvas.drawCircle(this.scaledCenter.x, this.scaledCenter.y, this.scaledRadius, outlinePaint);
            }
            outlinePaint.setStrokeWidth(strokeWidth);
        }
        if (showSelection && this.selected && !this.locked && !this.dragging) {
            // Handle scales use the same page-to-view formula as drawShape.
            drawHandles(canvas, this, paint, paint2, true, true,
                (this.sourcePageWidth > 0.0f) ? (viewWidth / (this.sourcePageWidth - paddingX)) : 1.0f,
                (this.sourcePageHeight > 0.0f) ? (viewHeight / (this.sourcePageHeight - paddingY)) : 1.0f);
        }
    }

    @Override
    public final void drawShape(final Canvas canvas, final boolean invert, final boolean layerEnabled,
        final DrawContext drawContext, final float viewWidth, final float viewHeight, final int paddingX,
        final int paddingY) {
        // Inversion follows the invert argument on every frame, but setInverted runs only when it
        // changes.
        if (invert != this.inverted) {
            this.setInverted(invert);
        }
        // Default colors (-1) follow the current color mode
        if (!invert && this.appliedColorMode != AppSettings.colorMode) {
            // Runs once per mode change. Modes 1 to 4 replace both colors with one substitute,
            // mode 4 using AppSettings.customColor, and any other mode keeps the stored colors;
            // only a color equal to -1 is repainted.
            this.appliedColorMode = AppSettings.colorMode;
            int color = this.strokeColor;
            int modeFillColor = this.fillColor;
            if (this.appliedColorMode == 1) {
                modeFillColor = (color = -3375);
            }
            else if (this.appliedColorMode == 2) {
                modeFillColor = (color = -2500135);
            }
            else if (this.appliedColorMode == 3) {
                modeFillColor = (color = -2171137);
            }
            else if (this.appliedColorMode == 4) {
                modeFillColor = (color = AppSettings.customColor);
            }
            if (this.strokeColor == -1) {
                this.strokePaint.setColor(color);
                this.strokePaint.setAlpha(this.getAlpha());
            }
            if (this.fillPaint != null && this.fillColor == -1) {
                this.fillPaint.setColor(modeFillColor);
                this.fillPaint.setAlpha(this.getAlpha());
            }
        }
        // Maps page units to view pixels after removing padding; e.g. viewWidth 1000,
        // sourcePageWidth 520 and paddingX 20 give 2.0. A non-positive page size falls back to 1.
        final float scaleX = (this.sourcePageWidth > 0.0f) ? (viewWidth / (this.sourcePageWidth - paddingX)) : 1.0f;
        final float scaleY = (this.sourcePageHeight > 0.0f) ? (viewHeight / (this.sourcePageHeight - paddingY)) : 1.0f;
        this.applyScale(scaleX);
        if (this.useRect) {
            this.scaledCenter = null;
            if (this.scaledRect == null) {
                this.scaledRect = new RectF();
            }
            this.scaledRect.set(this.rect.left * scaleX, this.rect.top * scaleY, this.rect.right * scaleX,
                this.rect.bottom * scaleY);
        }
        else {
            // A circle stays a circle only when both scales agree to 3 digits; otherwise it is
            // drawn as an oval in its scaled bounding square, with scaledRadius -1 marking that
            // case.
            if (AppUtils.equalsWithPrecision(scaleX, scaleY, 3)) {
                this.scaledRect = null;
                if (this.scaledCenter == null) {
                    this.scaledCenter = new PointF();
                }
                this.scaledCenter.set(this.center.x * scaleX, this.center.y * scaleY);
                this.scaledRadius = this.radius * scaleX;
            }
            else {
                this.scaledCenter = null;
                if (this.scaledRect == null) {
                    this.scaledRect = new RectF();
                }
                this.scaledRect.set((this.center.x - this.radius) * scaleX, (this.center.y - this.radius) * scaleY,
                    (this.center.x + this.radius) * scaleX, (this.center.y + this.radius) * scaleY);
                this.scaledRadius = -1.0f;
            }
        }
        final float halfStroke = this.strokeWidth * scaleX / 2.0f;
        // A separate fill pass runs when fill and stroke colors differ or the stroke is wider than
        // the radius; equal colors with a thinner stroke are left to FILL_AND_STROKE below.
        if (!layerMode && this.fillColor != 0) {
            if (this.fillColor != this.strokeColor || this.strokeWidth > this.radius) {
                if ((this.useRect || this.scaledRadius < 0.0f) && this.scaledRect != null) {
                    if (this.strokeOvalRect == null) {
                        this.strokeOvalRect = new RectF();
                    }
                    this.strokeOvalRect.set(this.scaledRect);
                    // The fill oval is inset by half the stroke less 1 pixel, so it overlaps the
                    // stroke's inner edge.
                    this.strokeOvalRect.left = this.strokeOvalRect.left + halfStroke - 1.0f;
                    this.strokeOvalRect.top = this.strokeOvalRect.top + halfStroke - 1.0f;
                    this.strokeOvalRect.right = this.strokeOvalRect.right - halfStroke + 1.0f;
                    this.strokeOvalRect.bottom = this.strokeOvalRect.bottom - halfStroke + 1.0f;
                    // If the inset box crosses over or is under 1 pixel, it is pushed out by the
                    // full stroke, ending half a stroke plus 1 outside scaledRect; e.g. width 4
                    // with halfStroke 3 insets to 0 and then grows to 12.
                    if (this.strokeOvalRect.left > this.strokeOvalRect.right || this.strokeOvalRect.top > this.strokeOvalRect.bottom || this.strokeOvalRect.width() < 1.0f || this.strokeOvalRect.height() < 1.0f) {
                        this.strokeOvalRect.left -= halfStroke * 2.0f;
                        this.strokeOvalRect.top -= halfStroke * 2.0f;
                        this.strokeOvalRect.right += halfStroke * 2.0f;
                        this.strokeOvalRect.bottom += halfStroke * 2.0f;
                    }
                    canvas.drawOval(this.strokeOvalRect, this.fillPaint);
                }
                else if (this.scaledCenter != null && halfStroke < this.scaledRadius) {
                    // The circle fill is drawn only when the stroke leaves room inside, with the
                    // same 1-pixel overlap.
                    canvas.drawCircle(this.scaledCenter.x, this.scaledCenter.y, this.scaledRadius - halfStroke + 1.0f,
                        this.fillPaint);
                }
            }
        }
        // In layer mode, with opacity not 100, layers enabled and a stroke color other than the -1
        // default at full alpha, only the stroke is drawn and the context is flushed; an exception
        // in either step ends drawing for this frame.
        if (layerMode && this.opacity != 100 && layerEnabled && AppUtils.setColorAlpha(this.strokeColor, 255) != -1) {
            try {
                this.strokePaint.setStrokeWidth(this.strokeWidth * scaleX);
                if (!this.useRect && this.scaledRadius >= 0.0f) {
                    canvas.drawCircle(this.scaledCenter.x, this.scaledCenter.y, this.scaledRadius, this.strokePaint);
                }
                else {
                    canvas.drawOval(this.scaledRect, this.strokePaint);
                }
                drawContext.flush();
            }
            catch (Exception ex) {}
        }
        else {
            this.strokePaint.setStrokeWidth(this.strokeWidth * scaleX);
            // Equal colors with a stroke at least as wide as the radius are drawn as one filled
            // disc grown by half the stroke; e.g. scaledRadius 10 and scaled stroke 12 give a
            // radius of 16.
            final boolean currentlyFill = (this.strokeColor == this.fillColor && this.strokeWidth >= this.radius) && !layerMode;
            if (!layerMode) {
                if (currentlyFill) {
                    this.strokePaint.setStyle(Paint.Style.FILL);
                    this.scaledRadius += (this.scaledRadius >= 0.0f) ? this.strokeWidth * scaleX / 2.0f : 0.0f;
                }
                else {
                    // Equal colors with a thinner stroke draw fill and stroke in one pass;
                    // differing colors stroke over the fill pass.
                    this.strokePaint.setStyle((this.strokeColor == this.fillColor && this.strokeWidth < this.radius) ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
                }
            }
            if ((this.useRect || this.scaledRadius < 0.0f) && this.scaledRect != null) {
                canvas.drawOval(this.scaledRect, this.strokePaint);
            }
            else if (this.scaledCenter != null) {
                canvas.drawCircle(this.scaledCenter.x, this.scaledCenter.y, this.scaledRadius, this.strokePaint);
            }
        }
    }

    @Override
    public final void resize(final float x, final float y, final int handle, final boolean finished) {
        // As in move, deltas are measured from the current center plus the drag offset.
        final float dx = x - this.center.x + this.dragOffsetX;
        final float dy = y - this.center.y + this.dragOffsetY;
        // Handles 2, 4, 6 and 8 move two rect edges (top-left, top-right, bottom-right,
        // bottom-left), or on a circle add dx to the radius so it stays a circle. Handles 3, 5, 7
        // and 9 move one edge (top, right, bottom, left) after converting a circle to its bounding
        // square.
        if (handle == 8) {
            if (this.useRect) {
                this.rect.left += dx;
                this.rect.bottom += dy;
            }
            else {
                this.radius += dx;
            }
        }
        else if (handle == 3) {
            if (!this.useRect) {
                this.convertToRect();
            }
            this.rect.top += dy;
        }
        else if (handle == 2) {
            if (this.useRect) {
                this.rect.left += dx;
                this.rect.top += dy;
            }
            else {
                this.radius += dx;
            }
        }
        else if (handle == 5) {
            if (!this.useRect) {
                this.convertToRect();
            }
            this.rect.right += dx;
        }
        else if (handle == 4) {
            if (this.useRect) {
                this.rect.right += dx;
                this.rect.top += dy;
            }
            else {
                this.radius += dx;
            }
        }
        else if (handle == 7) {
            if (!this.useRect) {
                this.convertToRect();
            }
            this.rect.bottom += dy;
        }
        else if (handle == 6) {
            if (this.useRect) {
                this.rect.right += dx;
                this.rect.bottom += dy;
            }
            else {
                this.radius += dx;
            }
        }
        else if (handle == 9) {
            if (!this.useRect) {
                this.convertToRect();
            }
            this.rect.left += dx;
        }
        else {
            // Any other handle leaves the shape and the modified flags untouched.
            return;
        }
        // On finish the rect is normalized and bounds are rebuilt; mid-drag, only the rect
        // midpoint is refreshed before updateDragPosition gets the pointer.
        if (finished) {
            if (this.useRect) {
                normalizeRect(this.rect);
            }
            this.updatePoints();
        }
        else {
            if (this.useRect) {
                this.center.x = this.rect.left + this.rect.width() / 2.0f;
                this.center.y = this.rect.top + this.rect.height() / 2.0f;
            }
            this.updateDragPosition(x, y);
        }
        this.modified = true;
        this.geometryChanged = true;
    }
}
