/*
 * A rectangle annotation whose shape lives in bounds, in page units, and is drawn scaled onto a
 * Canvas and written back to a PDF page annotation. Editing paths such as move, resize, the
 * hitTest eraser and the color and opacity setters change bounds or colors and set modified.
 * syncToPage pushes stroke width, stroke color, rectangle and fill color to the renderer, then
 * clears modified. updatePoints derives the corner list and center from bounds, and the handles
 * depend on it. drawShape re-derives the paints for invert and theme state before drawing, draw
 * relies on it to fill dirtyRect, and layerMode decides whether a separate fillPaint exists.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import com.radaee.pdf.Page;

public class RectAnnot extends AnnotationBase {
    /**
     * Left, top, right, bottom in page units; resize and the eraser edit it in place, and copyTo
     * gives each target its own instance.
     */
    public RectF bounds = null;
    /**
     * Holds bounds scaled to view units by the latest drawShape; draw outlines the selection with
     * it, so it is only valid after drawShape has run.
     */
    public final RectF dirtyRect = new RectF();
    /**
     * A value of -1 follows the theme colors in drawShape; 0 means no fill is drawn.
     */
    public int fillColor = 0;
    /**
     * Created only outside layerMode, so every use checks for null.
     */
    public Paint fillPaint = null;

    public RectAnnot(int pageNum, int objectNum, int type, float[] points, int strokeColor, int fillColor, float strokeWidth, boolean stroked, boolean filled, int flags, float scaleX, float scaleY, Anchor anchor, float pageWidth, float pageHeight, int rotation) {
        // copy rebuilds an instance by passing layerMode for stroked and penMode == 3 for filled,
        // so this parameter order and mapping must stay in step with copy.
        super(
                pageNum,
                objectNum,
                type,
                stroked ? 2 : 6,
                strokeColor,
                strokeWidth,
                stroked,
                filled ? 3 : 0,
                flags,
                scaleX,
                scaleY,
                anchor,
                pageWidth,
                pageHeight,
                rotation,
                1
        );
        // Layer mode has no fillPaint, so a filled rectangle is painted by strokePaint itself;
        // setPenMode keeps this style in step later.
        if (this.layerMode && this.penMode == 3) {
            this.strokePaint.setStyle(Style.FILL_AND_STROKE);
        }
        // points needs at least four values, taken as left, top, right, bottom without reordering.
        this.bounds = new RectF(points[0], points[1], points[2], points[3]);
        this.fillColor = fillColor;
        if (!this.layerMode) {
            this.fillPaint = new Paint();
            this.fillPaint.setStyle(Style.FILL);
            this.fillPaint.setColor(this.fillColor);
            this.fillPaint.setAlpha(getAlpha());
        }
    }

    @Override
    public final boolean isResizable() {
        return true;
    }

    @Override
    public final void updatePoints() {
        if (this.boundPoints == null) {
            this.boundPoints = new float[8];
        }
        // Corners go clockwise from top-left as x,y pairs, pushed out by padding plus half the
        // stroke. Example: bounds (10,20,110,70), padding 4 and strokeWidth 2 give ext 5, corners
        // (5,15) (115,15) (115,75) (5,75) and center (60,45).
        float ext = this.padding + (this.strokeWidth / 2.0f);
        this.boundPoints[0] = this.bounds.left - ext;
        this.boundPoints[1] = this.bounds.top - ext;
        this.boundPoints[2] = this.bounds.right + ext;
        this.boundPoints[3] = this.bounds.top - ext;
        this.boundPoints[4] = this.bounds.right + ext;
        this.boundPoints[5] = this.bounds.bottom + ext;
        this.boundPoints[6] = this.bounds.left - ext;
        this.boundPoints[7] = ext + this.bounds.bottom;
        this.center.x = (this.bounds.width() / 2.0f) + this.bounds.left;
        this.center.y = (this.bounds.height() / 2.0f) + this.bounds.top;
        // The handles are refreshed from the center just computed, so this call must come last.
        Annotation2.updateHandles(this, this.center);
    }

    @Override
    public final void syncToPage() {
        AnnotationRenderer ar;
        // Nothing is written until the annotation exists on the page with a renderer; until then
        // modified stays set.
        if (this.existsOnPage && (ar = this.renderer) != null) {
            // Each property is written only when the page value differs, so an unchanged
            // annotation causes no page writes.
            if (!AppUtils.equalsWithPrecision(ar.getStrokeWidth(), this.strokeWidth, 4)) {
                AnnotationRenderer ar2 = this.renderer;
                Page.A(((Page) ar2.page).a, ar2.handle, this.strokeWidth);
            }
            int color = AppUtils.withAlphaBits(this.strokeColor, getAlpha());
            if (ar.getStrokeColor() != color) {
                ar.setStrokeColor(color);
            }
            float[] r = ar.getRect();
            float left = this.bounds.left;
            // Page y is measured from the bottom, so top and bottom are flipped against
            // sourcePageHeight. Example: a height of 800 and a bounds.top of 100 give 700.
            float top = this.sourcePageHeight - this.bounds.top;
            float right = this.bounds.right;
            float bottom = this.sourcePageHeight - this.bounds.bottom;
            // Edges are compared exactly, and any single difference rewrites the whole rectangle.
            if (Float.compare(r[0], left) != 0 || Float.compare(r[1], top) != 0 || Float.compare(r[2], right) != 0 || Float.compare(r[3], bottom) != 0) {
                ar.setRect(left, top, right, bottom);
            }
            int fillColor2 = AppUtils.withAlphaBits(this.fillColor, getAlpha());
            AnnotationRenderer ar3 = this.renderer;
            if (Page.f(((Page) ar3.page).a, ar3.handle) != fillColor2) {
                AnnotationRenderer ar4 = this.renderer;
                Page.v(((Page) ar4.page).a, ar4.handle, fillColor2);
            }
            // Cleared only after all four properties are in step with the page.
            this.modified = false;
        }
    }

    @Override
    public final int getFillColor() {
        return this.fillColor;
    }

    @Override
    public final void setFillColor(int c) {
        // A color of -1 follows the theme, so moving to or from it resets appliedColorMode and
        // drawShape recomputes the theme colors.
        if (this.fillColor == -1 || c == -1) {
            this.appliedColorMode = 0;
        }
        // Never cleared here; syncToPage clears it.
        this.modified |= this.fillColor != c;
        this.fillColor = c;
        Paint paint = this.fillPaint;
        if (paint != null) {
            // While inverted the paint shows inverted colors, so setInverted re-derives them from
            // the new value instead of setting it raw.
            if (this.inverted) {
                setInverted(true);
            } else {
                paint.setColor(c);
                this.fillPaint.setAlpha(getAlpha());
            }
        }
    }

    @Override
    public final int getStrokeColor() {
        return this.strokeColor;
    }

    @Override
    public final void setStrokeColor(int c) {
        // Same theme and inversion handling as setFillColor, applied to the stroke.
        if (this.strokeColor == -1 || c == -1) {
            this.appliedColorMode = 0;
        }
        this.modified |= c != this.strokeColor;
        this.strokeColor = c;
        if (this.inverted) {
            setInverted(true);
        } else {
            this.strokePaint.setColor(c);
            this.strokePaint.setAlpha(getAlpha());
        }
    }

    @Override
    public final void setOpacity(int value) {
        super.setOpacity(value);
        this.strokePaint.setAlpha(getAlpha());
        // fillPaint is null in layer mode, where strokePaint carries the fill.
        Paint paint = this.fillPaint;
        if (paint != null) {
            paint.setAlpha(getAlpha());
        }
    }

    @Override
    public final boolean isFilled() {
        // The constructor maps filled to penMode 3, and setPenMode can change it later.
        return this.penMode == 3;
    }

    @Override
    public final void setPenMode(int value) {
        super.setPenMode(value);
        // Outside layer mode the fill has its own paint, so the stroke style is left as it is.
        if (this.layerMode) {
            this.strokePaint.setStyle(this.penMode == 3 ? Style.FILL_AND_STROKE : Style.STROKE);
        }
    }

    public final void setInverted(boolean invert) {
        // Starts from the stored colors rather than the paints, so repeated calls never compound.
        int paintColor = this.strokeColor;
        int fillPaintColor = this.fillColor;
        if (invert) {
            // inverting flips the RGB channels, alpha is kept
            paintColor ^= 0xffffff;
            // Example: 0xFF112233 becomes 0xFFEEDDCC, and setInverted(false) goes back to the
            // stored value.
            fillPaintColor ^= 0xffffff;
        }
        this.strokePaint.setColor(paintColor);
        // getAlpha replaces whatever alpha the color carried, so the opacity wins over the color's
        // own alpha.
        this.strokePaint.setAlpha(getAlpha());
        Paint paint = this.fillPaint;
        if (paint != null) {
            paint.setColor(fillPaintColor);
            this.fillPaint.setAlpha(getAlpha());
        }
        this.inverted = invert;
        // -1 matches no theme, so the next non-inverted drawShape reapplies theme colors.
        this.appliedColorMode = -1;
    }

    @Override
    public Annotation2 copy() {
        RectF rectF = this.bounds;
        // The arguments follow the constructor's order; copyFrom then carries the base state the
        // constructor does not take.
        Annotation2 copy = new RectAnnot(this.detailId, this.id, this.layer, new float[]{rectF.left, rectF.top, rectF.right, rectF.bottom}, this.strokeColor, this.fillColor, this.strokeWidth, this.layerMode, this.penMode == 3, this.opacity, this.zoom, this.zoomY, this.anchor, this.sourcePageWidth, this.sourcePageHeight, this.version);
        copy.copyFrom(this);
        // A duplicate starts unselected and with appliedColorMode 0, so its colors are not
        // inverted and the theme pass runs again.
        copy.selected = false;
        copy.inverted = false;
        copy.appliedColorMode = 0;
        return copy;
    }

    @Override
    public void copyTo(Annotation2 other) {
        // Base state is copied for any target, the rectangle fields only when the target is a
        // RectAnnot.
        other.copyFrom(this);
        if (other instanceof RectAnnot) {
            RectAnnot seg = (RectAnnot) other;
            // bounds is copied, so later edits to either rectangle leave the other in place.
            seg.bounds = new RectF(this.bounds);
            seg.fillColor = this.fillColor;
            // A new Paint, so the source and the copy never share one.
            seg.fillPaint = this.fillPaint == null ? null : new Paint(this.fillPaint);
            finishCopyTo(seg);
            // Set after finishCopyTo so that the target's next drawShape reapplies the theme
            // colors.
            seg.appliedColorMode = 0;
        }
    }

    @Override
    public Object clone() {
        // Same as copy, so a clone also starts unselected and not inverted.
        return copy();
    }

    @Override
    public final boolean isSameAs(Annotation2 other) {
        if (super.isSameAs(other)) {
            RectAnnot o = (RectAnnot) other;
            // Beyond the checks in super, the fill color and all four edges must match, with the
            // edges compared exactly by Float.compare.
            if (this.fillColor == o.fillColor && Float.compare(this.bounds.left, o.bounds.left) == 0 && Float.compare(this.bounds.top, o.bounds.top) == 0 && Float.compare(this.bounds.right, o.bounds.right) == 0 && Float.compare(this.bounds.bottom, o.bounds.bottom) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean hitTest(int fingerMode, float eraserSize, float[] points, int pointCount, float[] eraserTracker, float scaleX2, float scaleY2, HitTestResult hasAdjusted) {
        // Other modes test each x,y pair as the center of a square eraser, converted from view to
        // page units, and report the first hit. Example: scale 2, point (200,100) and eraserSize
        // 20 test a 10 by 10 box at (100,50). A trailing unpaired value is skipped.
        if (fingerMode != 1) {
            for (int i = 0; i < pointCount - 1; i += 2) {
                if (intersects(points[i] / scaleX2, points[i + 1] / scaleY2, eraserSize / scaleX2, eraserSize / scaleY2)) {
                    return true;
                }
            }
        } else {
            // Mode 1 treats points[0..3] as one eraser rectangle. It returns true only when that
            // rectangle covers this one whole; otherwise it may trim bounds and report this
            // through hasAdjusted.changed.
            float left = points[0] / scaleX2;
            float top = points[1] / scaleY2;
            float right = points[2] / scaleX2;
            float bottom = points[3] / scaleY2;
            if (left < this.bounds.left && right > this.bounds.right) {
                // eraser spans the full width: trim the covered vertical part or erase the whole rectangle
                if (!(top < this.bounds.top) || !(bottom > this.bounds.bottom)) {
                    if ((top > this.bounds.top && top < this.bounds.bottom) || (bottom > this.bounds.top && bottom < this.bounds.bottom)) {
                        // top and bottom are reused as the kept range, so after the swap
                        // bounds.top takes bottom and bounds.bottom takes top. Example: bounds 10
                        // to 50 and eraser 30 to 80 set bottom to 10, giving bounds 10 to 30 and
                        // center.y 20.
                        if (top > this.bounds.top) {
                            bottom = this.bounds.top;
                        } else {
                            top = this.bounds.bottom;
                        }
                        this.center.y = (top + bottom) / 2.0f;
                        this.bounds.top = bottom;
                        this.bounds.bottom = top;
                        updatePoints();
                        hasAdjusted.changed = true;
                        this.modified = true;
                    }
                } else {
                    // The eraser covers both spans, so the whole rectangle is erased.
                    return true;
                }
            } else if (top < this.bounds.top && bottom > this.bounds.bottom) {
                // eraser spans the full height: trim the covered horizontal part
                if ((left > this.bounds.left && left < this.bounds.right) || (right > this.bounds.left && right < this.bounds.right)) {
                    // Same reuse of the variables as the vertical case. Example: bounds 10 to 50
                    // and eraser 30 to 80 keep 10 to 30, with center.x 20.
                    if (left > this.bounds.left) {
                        right = this.bounds.left;
                    } else {
                        left = this.bounds.right;
                    }
                    this.center.x = (left + right) / 2.0f;
                    this.bounds.left = right;
                    this.bounds.right = left;
                    updatePoints();
                    hasAdjusted.changed = true;
                    this.modified = true;
                }
            }
        }
        return false;
    }

    @Override
    public final int getPoints(float[] points) {
        // The caller's array must hold at least four values; the returned count matches
        // getPointCount.
        points[0] = this.bounds.left;
        points[1] = this.bounds.top;
        points[2] = this.bounds.right;
        points[3] = this.bounds.bottom;
        return 4;
    }

    @Override
    public final float getLeft() {
        // While dragging, the live bounds are used instead of the base value.
        if (this.dragging) {
            return this.bounds.left;
        }
        return super.getLeft();
    }

    @Override
    public final float getTop() {
        if (this.dragging) {
            return this.bounds.top;
        }
        return super.getTop();
    }

    @Override
    public final int getPointCount() {
        return 4;
    }

    @Override
    public final float distanceTo(float x, float y) {
        // Straight-line distance from the center. Example: center (60,45) and point (63,49) give
        // 5.
        float dx = this.center.x - x;
        float dy = this.center.y - y;
        return (float) Math.sqrt((double) ((dx * dx) + (dy * dy)));
    }

    @Override
    public final int getHandleAt(float x, float y) {
        return Annotation2.findHandle(this, x, y, true);
    }

    @Override
    public final boolean intersectsRect(float x1, float y1, float x2, float y2) {
        // Widened by half the stroke only, not by the padding used in updatePoints.
        float ext = this.strokeWidth / 2.0f;
        return GeometryUtils.rectsIntersect(this.bounds.left - ext, this.bounds.top - ext, this.bounds.right + ext, this.bounds.bottom + ext, x1, y1, x2, y2);
    }

    @Override
    public final boolean intersects(float x, float y, float w, float h) {
        float ext = this.strokeWidth / 2.0f;
        // A zero width means a point test; otherwise the box is w by h, centered on x,y. Example:
        // (100,50,10,10) tests 95 to 105 by 45 to 55.
        if (w == 0.0f) {
            return GeometryUtils.containsPoint(x, y, this.bounds.left - ext, this.bounds.top - ext, this.bounds.right + ext, ext + this.bounds.bottom);
        }
        float hw = w / 2.0f;
        float hh = h / 2.0f;
        return GeometryUtils.rectsIntersect(x - hw, y - hh, hw + x, hh + y, this.bounds.left - ext, this.bounds.top - ext, this.bounds.right + ext, this.bounds.bottom + ext);
    }

    @Override
    public final void move(float x, float y, boolean isFirstTouch) {
        // dx and dy move the center to the touch point plus the stored drag offset. Example:
        // center (60,45), offset (5,0) and touch (80,45) shift bounds by (25,0).
        float dx = (x - this.center.x) + this.dragOffsetX;
        float dy = (y - this.center.y) + this.dragOffsetY;
        this.bounds.offset(dx, dy);
        this.center.offset(dx, dy);
        // boundPoints and the handles refresh only on the first touch; later moves shift just
        // bounds and center.
        if (isFirstTouch) {
            updatePoints();
        }
        this.modified = true;
    }

    @Override
    public final void resize(float x, float y, int whichHandle, boolean forceUpdate) {
        float dx = (x - this.center.x) + this.dragOffsetX;
        float dy = (y - this.center.y) + this.dragOffsetY;
        // Handles run clockwise from 2 at top-left: 3 top, 4 top-right, 5 right, 6 bottom-right, 7
        // bottom, 8 bottom-left, 9 left. Any other value returns without a change and without
        // setting modified.
        if (whichHandle == 2) {
            this.bounds.left += dx;
            this.bounds.top += dy;
        } else if (whichHandle == 3) {
            this.bounds.top += dy;
        } else if (whichHandle == 4) {
            this.bounds.right += dx;
            this.bounds.top += dy;
        } else if (whichHandle == 5) {
            this.bounds.right += dx;
        } else if (whichHandle == 6) {
            this.bounds.right += dx;
            this.bounds.bottom += dy;
        } else if (whichHandle != 7) {
            if (whichHandle != 8) {
                if (whichHandle == 9) {
                    this.bounds.left += dx;
                } else {
                    return;
                }
            } else {
                this.bounds.left += dx;
                this.bounds.bottom += dy;
            }
        } else {
            this.bounds.bottom += dy;
        }
        // Only this path normalizes bounds, so during a drag an edge may pass its opposite while
        // the center stays the midpoint. Example: left 10, right 110, handle 9 and dx 20 give left
        // 30 and center.x 70.
        if (forceUpdate) {
            AnnotationBase.normalizeRect(this.bounds);
            updatePoints();
        } else {
            this.center.x = (this.bounds.width() / 2.0f) + this.bounds.left;
            this.center.y = (this.bounds.height() / 2.0f) + this.bounds.top;
            updateDragPosition(x, y);
        }
        this.modified = true;
    }

    @Override
    public final void draw(Canvas canvas, Paint bgPaint, Paint edgeMaskPaint, boolean showHandles, boolean viewMode, PageView pageView, float pageWidth, float pageHeight, int pageLeft, int pageTop, Paint boundsPaint) {
        // Must run first, since it fills dirtyRect for the outline below.
        drawShape(canvas, AppSettings.invertColors, viewMode, pageView, pageWidth, pageHeight, pageLeft, pageTop);
        if (this.hovered || (showHandles && this.selected && !this.hidden && !this.dragging)) {
            float bsw = boundsPaint.getStrokeWidth();
            if (this.layerMode) {
                // boundsPaint belongs to the caller, so its width is widened for this outline and
                // restored afterwards.
                boundsPaint.setStrokeWidth((AppSettings.density * 3.0f) + bsw);
            } else {
                boundsPaint.setStrokeWidth(this.strokeWidth * this.selectionStrokeScale + bsw);
            }
            boundsPaint.setStrokeCap(this.strokePaint.getStrokeCap());
            canvas.drawRect(this.dirtyRect, boundsPaint);
            boundsPaint.setStrokeWidth(bsw);
        }
        if (showHandles && this.selected && !this.hidden && !this.dragging) {
            float sy = 1.0f;
            // The page scale is the drawn width over the source width minus pageLeft, or 1 without
            // a source size. Example: pageWidth 1200, sourcePageWidth 600 and pageLeft 0 give 2.
            float sx = this.sourcePageWidth > 0.0f ? pageWidth / (this.sourcePageWidth - ((float) pageLeft)) : 1.0f;
            if (this.sourcePageHeight > 0.0f) {
                sy = pageHeight / (this.sourcePageHeight - ((float) pageTop));
            }
            AnnotationBase.drawHandles(canvas, this, bgPaint, edgeMaskPaint, true, true, sx, sy);
        }
    }

    @Override
    public final void drawShape(Canvas canvas, boolean invert, boolean viewMode, DrawContext context, float pageWidth, float pageHeight, int pageLeft, int pageTop) {
        // The paints are re-derived only when the invert state changes.
        if (this.inverted != invert) {
            setInverted(invert);
        }
        // Theme colors apply only when not inverted and when colorMode differs from the last one
        // applied; setInverted sets -1 so this runs again. Modes 1 to 3 use fixed colors, mode 4
        // the custom color, and other modes keep the stored colors.
        if (!invert) {
            int current = this.appliedColorMode;
            int theme = AppSettings.colorMode;
            if (current != theme) {
                this.appliedColorMode = theme;
                int sc = this.strokeColor;
                int fc = this.fillColor;
                if (theme == 1) {
                    sc = -3375;
                    fc = -3375;
                } else if (theme == 2) {
                    sc = -2500135;
                    fc = -2500135;
                } else if (theme == 3) {
                    sc = -2171137;
                    fc = -2171137;
                } else if (theme == 4) {
                    sc = AppSettings.customColor;
                    fc = AppSettings.customColor;
                }
                // Only colors set to -1 follow the theme; explicit colors stay in the paints.
                if (this.strokeColor == -1) {
                    this.strokePaint.setColor(sc);
                    this.strokePaint.setAlpha(getAlpha());
                }
                if (this.fillPaint != null && this.fillColor == -1) {
                    this.fillPaint.setColor(fc);
                    this.fillPaint.setAlpha(getAlpha());
                }
            }
        }
        // Same scale rule as draw.
        float sx = this.sourcePageWidth > 0.0f ? pageWidth / (this.sourcePageWidth - ((float) pageLeft)) : 1.0f;
        float sy = 1.0f;
        if (this.sourcePageHeight > 0.0f) {
            sy = pageHeight / (this.sourcePageHeight - ((float) pageTop));
        }
        applyScale(sx);
        this.dirtyRect.set(this.bounds.left * sx, this.bounds.top * sy, this.bounds.right * sx, sy * this.bounds.bottom);
        // The fill is inset by half the scaled stroke, the part of the stroke that lies inside the
        // edge. Example: strokeWidth 2 and sx 2 give an inset of 2.
        if (!this.layerMode && this.fillColor != 0) {
            float hw = (this.strokeWidth * sx) / 2.0f;
            canvas.drawRect(this.dirtyRect.left + hw, this.dirtyRect.top + hw, this.dirtyRect.right - hw, this.dirtyRect.bottom - hw, this.fillPaint);
        }
        // Drawn directly unless the annotation is in layer mode and view mode with a stroke color
        // that is not -1 once its alpha is forced to 255.
        if (!this.layerMode || !viewMode || AppUtils.setColorAlpha(this.strokeColor, 255) == -1) {
            // The scaled width is only for this draw; restoring it keeps the paint's strokeWidth
            // in page units.
            this.strokePaint.setStrokeWidth(this.strokeWidth * sx);
            canvas.drawRect(this.dirtyRect, this.strokePaint);
            this.strokePaint.setStrokeWidth(this.strokeWidth);
        } else {
            try {
                if (!AppSettings.invertColors && this.appliedColorMode != 0 && this.strokeColor == -1) {
                    if (this.fillPaint != null && this.fillColor != -1 && this.fillColor != 0) {
                        this.strokePaint.setStrokeWidth(this.strokeWidth * sx);
                        canvas.drawRect(this.dirtyRect, this.strokePaint);
                        this.strokePaint.setStrokeWidth(this.strokeWidth);
                    }
                } else {
                    this.strokePaint.setStrokeWidth(this.strokeWidth * sx);
                    canvas.drawRect(this.dirtyRect, this.strokePaint);
                    this.strokePaint.setStrokeWidth(this.strokeWidth);
                }
                // flush runs only on this path, and any exception from drawing or flushing is
                // caught and dropped.
                context.flush();
            } catch (Exception e) {
            }
        }
    }
}
