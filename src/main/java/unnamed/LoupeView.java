/*
 * Places a page preview box next to the finger and tries to keep it off the screen edges and the
 * toolbar. showAt picks one of four corners for the box, moves the view there by translation,
 * rebuilds the teardrop outline only when that corner changes, and shifts the touch point so the
 * copied square stays on the page. onDraw reads the same touchX, touchY, side and pageIndex to
 * line the annotations and style preview up with the copied pixels, offsetting into the circle
 * part of the box. A failed render sets pageIndex to -1, which silences onDraw until a later
 * render succeeds.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

/**
 * Loupe that shows the page around a touch point. showAt renders that area into buffer once, and
 * onDraw later draws buffer clipped to loupePath, with annotations and the tool preview on top.
 */
public final class LoupeView extends View {
   /**
    * Loupe placement relative to the finger: 0 is left and above, 1 is right and above, 2 is left
    * and below, 3 is right and below.
    */
   public int side;
   /**
    * Page shown; showAt sets it on every full render, and -1 after a failed one makes onDraw skip
    * drawing.
    */
   public int pageIndex;
   /**
    * Touch point in unzoomed page pixels. showAt may push it inward by the same amount as srcRect,
    * and onDraw centers annotations and the preview on the pushed value.
    */
   public float touchX;
   public float touchY;
   /**
    * Bounds of the circle's oval inside the 164dp box, inset by half the stroke width on the outer
    * edges.
    */
   public RectF arcBounds;
   /**
    * One outline serves three uses: the white background fill, the black border and onDraw's clip.
    */
   public Path loupePath;
   /**
    * Offscreen picture of the loupe: showAt erases it and paints through bufferCanvas, and onDraw
    * draws it at the view's origin.
    */
   public Bitmap buffer;
   public Paint bitmapPaint;
   /**
    * Switched between white fill-and-stroke and black stroke on each render; its stroke width also
    * sets the shape's inset.
    */
   public Paint strokePaint;
   public Canvas bufferCanvas;
   /**
    * Page pixels to copy. Rebuilt from the touch point on every render, then shifted onto the
    * page, clamped to the bitmap or walked through the tiles.
    */
   public Rect srcRect;
   /**
    * Target square for the copied pixels: the 136dp circle square, moved 28dp along each axis
    * where the tail sits on the left or top.
    */
   public Rect dstRect;
   /**
    * The side that loupePath, arcBounds and dstRect were last built for; the shapes are rebuilt
    * only when side differs from it.
    */
   public int lastSide;
   /**
    * Becomes true only after page pixels were drawn; until then every call renders fully.
    */
   public boolean drawn = false;
   /**
    * Gap kept between the finger and the box on both axes.
    */
   public float margin;
   /**
    * Editor that supplies the layout, annotations, style stamp and paints; when null, showAt
    * returns false and onDraw returns without drawing.
    */
   public AnnotationEditor viewer;

   public LoupeView(Context context) {
      super(context);
   }

   /**
    * The stretch values keep the style preview from being distorted when the page scales differ.
    * For example, scaleX 2 and scaleY 1 give stretchX 2, so the x position is divided by 2.
    */
   public final void drawPageContent(Canvas canvas, PageData pageData, float radius, float offsetX, float offsetY) {
      AnnotationEditor viewer = this.viewer;
      // This stamp is the editor's shared style object, so the stretch written into it below must
      // be undone after the draw.
      AnnotationData style = viewer.fontStyle.stamp;
      float pageScaleX = pageData.scaleX;
      float pageScaleY = pageData.scaleY;
      float stretchX;
      float stretchY;
      // Only the axis with the larger scale is stretched, relative to the smaller one; equal
      // scales leave the stamp's target size untouched.
      if (pageScaleX != pageScaleY) {
         if (pageScaleX > pageScaleY) {
            stretchX = pageScaleX / pageScaleY;
            stretchY = 1.0F;
         } else {
            stretchY = pageScaleY / pageScaleX;
            stretchX = 1.0F;
         }
         style.targetWidth = stretchX;
         style.targetHeight = stretchY;
      } else {
         stretchX = 1.0F;
         stretchY = 1.0F;
      }

      StrokeTouchHandler source = viewer.annotationSource;
      // The stamp is centered on the last page touch, measured from the loupe square's top-left
      // plus the tail offset. With lastPageX 500, stamp width 40, touchX 500, radius 136 and
      // offsetX 0, x is 500 - 20 - 364 = 116, which puts its center at 136, the circle's center.
      style.draw(canvas, (source.lastPageX - style.width / 2.0F - (this.touchX - radius) + offsetX) / stretchX, (source.lastPageY - style.height / 2.0F - (this.touchY - radius) + offsetY) / stretchY);
      // Put the shared style back to an unstretched state, but only when this call changed it.
      if (pageData.scaleX != pageData.scaleY) {
         style.targetWidth = 1.0F;
         style.targetHeight = 1.0F;
      }
   }

   /**
    * Returns true when the loupe was rendered or reused. On false with a viewer and layout
    * present, pageIndex is -1, so onDraw draws nothing.
    */
   public final boolean showAt(float pageX, float pageY, float screenX, float screenY, int page) {
      Rect dstRect = this.dstRect;
      Rect srcRect = this.srcRect;
      Path loupePath = this.loupePath;
      AnnotationEditor viewer = this.viewer;
      // With no viewer or no layout manager, no state changes and false is returned.
      if (viewer != null) {
         PageLayoutManager layout = viewer.documentModel2;
         if (layout != null) {
            // A move of under 10 px from the last rendered point only redraws. touchX and touchY
            // may already be clamped, so the distance is measured from the clamped point.
            if (this.drawn && Math.abs(this.touchX - pageX) < 10.0F && Math.abs(this.touchY - pageY) < 10.0F) {
               this.invalidate();
               return true;
            }

            PageView pageView = layout.getPageView(page);
            // The new page and raw touch point are recorded before placement, so the next call's
            // 10 px test compares against them unless the page-edge checks below shift them.
            this.pageIndex = page;
            this.touchX = pageX;
            this.touchY = pageY;
            float width = (float)this.getWidth();
            float height = (float)this.getHeight();
            // Before layout the view has no size, so assume the full 164dp square that the loupe
            // shape uses.
            if (width == 0.0F) {
               width = AppSettings.density * 164.0F;
               height = width;
            }

            // leftX is where the box's left edge falls if the box ends exactly at the finger; posX
            // and posY start one margin further out, above and to the left.
            float leftX = screenX - width;
            float margin = this.margin;
            float posX = leftX - margin;
            float posY = screenY - height - margin;
            // Start on the preferred side. If the loupe would leave the screen on that side, use
            // the opposite horizontal side.
            this.side = AppFlags.loupeOnRight ? 1 : 0;
            if (this.side != 0) {
               float rightX = screenX + margin;
               // With screen width 1080, screenX 900, margin 20 and width 328, rightX 920 plus 328
               // is 1248, past 1080, so side 0 is used and posX keeps the left value.
               if (rightX + width > layout.screenSize.x) {
                  this.side = 0;
               } else {
                  posX = rightX;
               }
            } else if (posX < 0.0F) {
               posX = screenX + margin;
               this.side = 1;
            }

            // The top limit is the toolbar's height, or 40dp when there is no toolbar view or it
            // has zero height.
            View toolbar = viewer.pageLayout.toolbarViews.toolbarLayout;
            float toolbarHeight;
            if (toolbar != null) {
               toolbarHeight = (float)toolbar.getHeight();
            } else {
               toolbarHeight = 0.0F;
            }

            // keep the loupe below the toolbar, moving it under the finger if needed
            if (posY < (toolbarHeight == 0.0F ? 40.0F * AppSettings.density : toolbarHeight)) {
               // When moved below the finger, side 0 becomes 3 (or 2 if 3 overflows the screen
               // width) when the right is preferred, and 2 otherwise; side 1 always becomes 3.
               float currentMargin = this.margin;
               posY = screenY + currentMargin;
               if (this.side == 0) {
                  if (AppFlags.loupeOnRight) {
                     this.side = 3;
                     posX = screenX + currentMargin;
                     if (width + posX > layout.screenSize.x) {
                        this.side = 2;
                        posX = leftX - currentMargin;
                     }
                  } else {
                     // posX still holds the left placement set earlier, so only the side changes.
                     this.side = 2;
                  }
               } else {
                  this.side = 3;
               }
            }

            this.setTranslationX(posX);
            this.setTranslationY(posY);
            // The source square is 136dp wide, the same as the circle in dstRect. At density 2,
            // halfSize is 136 px, so srcRect is 272 px wide.
            float halfSize = AppSettings.density * 68.0F;
            srcRect.set(Math.round(this.touchX - halfSize), Math.round(this.touchY - halfSize), Math.round(this.touchX + halfSize), Math.round(this.touchY + halfSize));
            // Push srcRect back inside the unzoomed page (view size divided by zoom) and move the
            // touch point by the same amount, so the center stays in line with the rectangle.
            int left = srcRect.left;
            if (left < 0) {
               float oldX = this.touchX;
               int shift = -left;
               this.touchX = oldX + shift;
               srcRect.offset(shift, 0);
            }

            // The page's width in unzoomed pixels is its view width over zoom; at width 2000 and
            // zoom 2 the limit is 1000, so a right edge of 1100 moves srcRect and touchX left by
            // 100.
            if (srcRect.right > pageView.getWidth() / pageView.getZoom()) {
               this.touchX += (float) -(srcRect.right - (int)(pageView.getWidth() / pageView.getZoom()));
               srcRect.offset(-(srcRect.right - (int)(pageView.getWidth() / pageView.getZoom())), 0);
            }

            int top = srcRect.top;
            if (top < 0) {
               float oldY = this.touchY;
               int shift = -top;
               this.touchY = oldY + shift;
               srcRect.offset(0, shift);
            }

            if (srcRect.bottom > pageView.getHeight() / pageView.getZoom()) {
               this.touchY += (float) -(srcRect.bottom - (int)(pageView.getHeight() / pageView.getZoom()));
               srcRect.offset(0, -(srcRect.bottom - (int)(pageView.getHeight() / pageView.getZoom())));
            }

            float density = AppSettings.density;
            // Shape in a 164dp box: a 136dp circle plus a 28dp tail region. A 320° arc leaves a
            // 40° gap, closed by lines to the box corner nearest the finger. Each side rotates the
            // start angle by 90°. For example, 65 + 320 leaves the gap 25°..65° toward the
            // bottom-right corner for side 0. The half-stroke inset keeps the outline inside the
            // bitmap.
            if (this.lastSide != this.side) {
               float inset = this.strokePaint.getStrokeWidth() / 2.0F;
               // At density 2, tail is 56 px, circle 272 px and full 328 px.
               float tail = 28.0F * density;
               float circle = 136.0F * density;
               float full = density * 164.0F;
               int side = this.side;
               if (side == 0) {
                  this.arcBounds.set(inset, inset, circle, circle);
                  loupePath.rewind();
                  loupePath.addArc(this.arcBounds, 65.0F, 320.0F);
                  loupePath.lineTo(full, full);
                  loupePath.close();
                  dstRect.set(0, 0, (int)circle, (int)circle);
               } else if (side == 1) {
                  // Side 1 mirrors side 0: the circle moves right by the tail and the point goes
                  // to the bottom-left corner.
                  this.arcBounds.set(tail, inset, full - inset, circle);
                  loupePath.rewind();
                  loupePath.addArc(this.arcBounds, 155.0F, 320.0F);
                  loupePath.lineTo(0.0F, full);
                  loupePath.close();
                  dstRect.set((int)tail, 0, (int)full, (int)circle);
               } else if (side == 2) {
                  // Side 2 flips side 0 vertically: the circle moves down by the tail and the
                  // point goes to the top-right corner.
                  this.arcBounds.set(inset, tail, circle, full - inset);
                  loupePath.rewind();
                  loupePath.addArc(this.arcBounds, 335.0F, 320.0F);
                  loupePath.lineTo(full, 0.0F);
                  loupePath.close();
                  dstRect.set(0, (int)tail, (int)circle, (int)full);
               } else if (side == 3) {
                  // Side 3 moves the circle right and down by the tail, with the point at the
                  // top-left corner.
                  this.arcBounds.set(tail, tail, full - inset, full - inset);
                  loupePath.rewind();
                  loupePath.addArc(this.arcBounds, 245.0F, 320.0F);
                  loupePath.lineTo(0.0F, 0.0F);
                  loupePath.close();
                  dstRect.set((int)tail, (int)tail, (int)full, (int)full);
               }

               this.lastSide = this.side;
            }

            // Clear the buffer, fill the shape opaque white as a background, draw page pixels over
            // it, then outline it in opaque black.
            this.buffer.eraseColor(0);
            this.strokePaint.setColor(-1);
            this.strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.bufferCanvas.drawPath(loupePath, this.strokePaint);

            Canvas target = this.bufferCanvas;
            Paint paint = this.bitmapPaint;
            // With no page image nothing is drawn, and the call returns false with pageIndex -1.
            PageImage image = pageView.pageImage;
            if (image != null) {
               boolean rendered = false;
               Bitmap bitmap = image.bitmap;
               int imageWidth;
               int imageHeight;
               // Use the single page bitmap when it has a positive size. Otherwise use the
               // vertical tiles, which are all assumed to be as tall as the first one.
               if (bitmap == null || (imageWidth = image.width) <= 0 || (imageHeight = image.height) <= 0) {
                  Bitmap[] tiles = image.tiles;
                  // Tiles are read only when the tiled flag is false and at least one tile exists;
                  // any other case draws nothing.
                  if (tiles != null && !image.tiled && tiles.length > 0) {
                     int tileHeight = tiles[0].getHeight();
                     int tile = 0;
                     // If srcRect starts below the last tile, the loop runs out with rendered
                     // still false.
                     while (tile < image.tiles.length) {
                        int tileTop = srcRect.top;
                        // Walk down the tiles, moving srcRect into the local coordinates of each
                        // tile, until its top falls inside one.
                        if (tileTop >= tileHeight) {
                           srcRect.top = tileTop - tileHeight;
                           srcRect.bottom -= tileHeight;
                           ++tile;
                           continue;
                        }

                        int bottom = srcRect.bottom;
                        if (bottom >= tileHeight) {
                           // the visible area spans this tile and the next one
                           srcRect.bottom = tileHeight;
                           // Each tile part goes into the share of dstRect that matches its rows.
                           int split = dstRect.top + Math.round((float)dstRect.height() * (tileHeight - tileTop) / (bottom - tileTop));
                           Rect partRect = new Rect(dstRect.left, dstRect.top, dstRect.right, split);
                           target.drawBitmap(image.tiles[tile], srcRect, partRect, paint);
                           // This works out to bottom minus tileHeight. With tileHeight 1000, top
                           // 900 and bottom 1172, the first draw uses rows 900..1000 and the
                           // second uses rows 0..172 of the next tile.
                           srcRect.bottom = bottom - tileTop - (srcRect.bottom - srcRect.top);
                           srcRect.top = 0;
                           // With no next tile, rendered stays false and the loupe is hidden.
                           if (tile + 1 < image.tiles.length) {
                              partRect.set(dstRect.left, split, dstRect.right, dstRect.bottom);
                              target.drawBitmap(image.tiles[tile + 1], srcRect, partRect, paint);
                              rendered = true;
                           }
                           break;
                        }

                        target.drawBitmap(image.tiles[tile], srcRect, dstRect, paint);
                        rendered = true;
                        break;
                     }
                  }
               } else {
                  // Clamp srcRect to the bitmap. srcRect is rebuilt from the touch point on every
                  // call, so these edits do not carry over.
                  if (srcRect.left < 0) {
                     srcRect.left = 0;
                  }

                  if (srcRect.right >= imageWidth) {
                     // right and bottom stop one pixel short of the bitmap size; a width of 800
                     // gives right 799.
                     srcRect.right = imageWidth - 1;
                  }

                  if (srcRect.top < 0) {
                     srcRect.top = 0;
                  }

                  if (srcRect.bottom >= imageHeight) {
                     srcRect.bottom = imageHeight - 1;
                  }

                  // dstRect keeps its full size, so a clamped source square is stretched to fill
                  // it.
                  target.drawBitmap(bitmap, srcRect, dstRect, paint);
                  rendered = true;
               }

               // The outline and the drawn flag are set only when page pixels were actually drawn.
               if (rendered) {
                  this.strokePaint.setColor(-16777216);
                  this.strokePaint.setStyle(Paint.Style.STROKE);
                  this.bufferCanvas.drawPath(loupePath, this.strokePaint);
                  this.invalidate();
                  this.drawn = true;
                  return true;
               }
            }

            this.pageIndex = -1;
         }
      }

      return false;
   }

   /**
    * Every path after the save in this method ends with a restore. The tool preview is always
    * drawn last, over the annotations.
    */
   @Override
   public final void onDraw(Canvas canvas) {
      AnnotationEditor viewer = this.viewer;
      int page = this.pageIndex;
      // A negative pageIndex or a missing viewer draws nothing, not even the buffer.
      if (page >= 0 && viewer != null) {
         // Its eraserPaint is passed to ink strokes and to every item draw below.
         EraserSettings settings = viewer.annotationRenderer;
         PageLayoutManager layout = viewer.documentModel2;
         if (layout != null) {
            PageView pageView = layout.getPageView(page);
            PageData pageData;
            if (pageView != null) {
               pageData = pageView.getPageData();
            } else {
               pageData = null;
            }

            if (pageView != null && pageData != null) {
               RectF visible = pageData.bounds;
               // Without a render size nothing is drawn, since the scale factors below divide by
               // it.
               if (pageData.size != null) {
                  canvas.save();

                  try {
                     // If clipping fails, the buffer is still drawn, but without the clip.
                     canvas.clipPath(this.loupePath);
                  } catch (Exception e) {
                  }

                  // The buffer goes down first, unscaled at the view origin, so everything after
                  // it draws over the page pixels.
                  canvas.drawBitmap(this.buffer, 0.0F, 0.0F, null);
                  // Ratio between the on-screen page at zoom 1 and its render size.
                  float scaleX = (float)pageView.getWidth() / pageData.size.x / pageView.getZoom();
                  // With view height 3000, zoom 2 and render height 1500, scaleY is 1.
                  float scaleY = (float)pageView.getHeight() / pageData.size.y / pageView.getZoom();
                  float density = AppSettings.density;
                  // Shift drawing into the circle part of the box: side 0 uses (0,0), side 1 uses
                  // (28dp,0), side 2 uses (0,28dp) and side 3 uses (28dp,28dp). This matches
                  // dstRect.
                  float offsetX = 28.0F * density;
                  // radius is half the 136dp circle, so the touch point minus radius is the
                  // top-left of the loupe square in page pixels.
                  float radius = density * 68.0F;
                  int side = this.side;
                  float offsetY;
                  // For side 2, offsetX becomes 0 here and offsetY stays 28dp; for side 0 both end
                  // at 0.
                  if (side != 1 && side != 3) {
                     offsetY = offsetX;
                     offsetX = 0.0F;
                  } else {
                     offsetY = offsetX;
                  }

                  if (side != 2 && side != 3) {
                     offsetY = 0.0F;
                  }

                  PageAnnotations layer;
                  try {
                     // With no layer, or a failed lookup, only the tool preview is drawn.
                     layer = (PageAnnotations)viewer.columnsByKey.get(pageData.absolutePage);
                     if (layer == null) {
                        canvas.translate(-visible.left, -visible.top);
                        if (scaleX != 1.0F || scaleY != 1.0F) {
                           canvas.scale(scaleX, scaleY);
                        }

                        this.drawPageContent(canvas, pageData, radius, offsetX, offsetY);
                        // This restore matches the save before the clip, so the early return
                        // leaves the canvas as it was.
                        canvas.restore();
                        return;
                     }
                  } catch (Exception e) {
                     layer = null;
                  }

                  if (layer != null) {
                     // If reading the layer state fails, the annotations are skipped, but the
                     // preview still runs.
                     annotations: {
                        int groupCount;
                        boolean useBackBuffer;
                        Anchor annotation;
                        try {
                           // groupCount is read once, so only the groups present at this point are
                           // visited.
                           groupCount = layer.layers.layers.size();
                           // The back buffer width adds the visible left offset and subtracts the
                           // image offset in unzoomed pixels; the height adds only the top offset.
                           int bufferWidth = (int)(pageView.getWidth() + visible.left - pageView.getImageOffsetX() / pageView.getZoom());
                           int bufferHeight = (int)(pageView.getHeight() + visible.top);
                           // The back buffer is used only when the setting is on and the page view
                           // could provide a buffer of this size.
                           useBackBuffer = AppSettings.useDrawingLayer && pageView.ensureBackBuffer(bufferWidth, bufferHeight);
                           // The page's anchor decides below whether cropping and density scaling
                           // apply.
                           annotation = pageData.song.getAnchor(pageData.pageIndex);
                        } catch (Exception e) {
                           break annotations;
                        }

                        int cropX = 0;
                        int cropY = 0;
                        try {
                           if (annotation.file.isCroppable() && annotation.hasBounds()) {
                              Rect cropBox = annotation.bounds;
                              // cropX is left plus origin.x minus right: with left 10, right 110
                              // and origin.x 0 it is -100, and originX below becomes 100. Any
                              // failure here leaves both crops at 0.
                              cropX = cropBox != null ? (int)(cropBox.left + pageData.origin.x - cropBox.right) : 0;
                              cropY = cropBox != null ? (int)(cropBox.top + pageData.origin.y - cropBox.bottom) : 0;
                           }
                        } catch (Exception e) {
                        }

                        try {
                           PointF origin = pageData.origin;
                           int originX = (int)(origin.x - cropX);
                           int originY = (int)(origin.y - cropY);
                           float currentScaleX = 0.0F;
                           float currentScaleY = 0.0F;
                           boolean scaled = false;
                           // Groups and their items are drawn in index order, so later items cover
                           // earlier ones; a hidden group is skipped whole.
                           for (int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
                              AnnotationGroup group = layer.layers.getLayer(groupIndex);
                              if (!group.visible) {
                                 continue;
                              }

                              int itemCount = group.annotations.size();
                              for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                                 Annotation2 item = group.getAnnotation(itemIndex);
                                 float itemScaleX;
                                 // With scale mode 0 and a positive base size, the item is scaled
                                 // from its base size. Otherwise the page scale is the divisor.
                                 // Modes above 1 round the draw origin to whole pixels.
                                 if (item.sourcePageWidth > 0.0F && item.getKind() == 0) {
                                    // With page scaleX 2 and sourcePageWidth 4, itemScaleX is 0.5,
                                    // which also becomes divisorX for kind 0.
                                    itemScaleX = pageData.scaleX / item.sourcePageWidth;
                                 } else {
                                    itemScaleX = 1.0F;
                                 }

                                 float itemScaleY;
                                 if (item.sourcePageHeight > 0.0F && item.getKind() == 0) {
                                    itemScaleY = pageData.scaleY / item.sourcePageHeight;
                                 } else {
                                    itemScaleY = 1.0F;
                                 }

                                 float divisorX = item.getKind() == 0 ? itemScaleX : pageData.scaleX;
                                 float divisorY = item.getKind() == 0 ? itemScaleY : pageData.scaleY;
                                 // The int cast truncates toward zero, so 100.7 becomes 100.
                                 float drawX = item.getKind() > 1 ? (int)(originX * pageData.scaleX) : originX * pageData.scaleX;
                                 float drawY = item.getKind() > 1 ? (int)(originY * pageData.scaleY) : pageData.scaleY * originY;
                                 // Anchored items on fixed-size pages use density instead of the
                                 // page scale.
                                 if (item.getKind() > 0 && annotation.file.isDensityScaled()) {
                                    // density is stored in divisorY first, then used as the
                                    // multiplier for both anchor coordinates and as the divisor on
                                    // both axes.
                                    divisorY = AppSettings.density;
                                    drawX = item.anchorX * divisorY * pageData.scaleX;
                                    drawY = pageData.scaleY * (item.anchorY * divisorY);
                                    divisorX = divisorY;
                                 }

                                 float centerX = this.touchX;
                                 float centerY = this.touchY;
                                 // Hit test the loupe square (touch ± radius, shifted by the
                                 // visible offset), converted into item units by the divisors.
                                 boolean hit = item.intersects((centerX - radius + visible.left) / divisorX, (centerY - radius + visible.top) / divisorY, (centerX + radius + visible.left) / divisorX, (centerY + radius + visible.top) / divisorY);
                                 if (!hit) {
                                    continue;
                                 }

                                 // ink is drawn from the back buffer
                                 if (useBackBuffer && item.type == 2) {
                                    // Only ink items draw their strokes here, with the eraser
                                    // paint; every type 2 item skips the scale bookkeeping and the
                                    // per-item draw below.
                                    if (item.isInk) {
                                       ((InkAnnotation)item).drawStrokes(canvas, drawX, drawY, cropX, cropY, settings.eraserPaint);
                                    }
                                    continue;
                                 }

                                 // The canvas scale is re-saved only when the item scale changes.
                                 // scaled records whether a save is still open, and a zero scale
                                 // opens none.
                                 if (itemScaleX != currentScaleX || itemScaleY != currentScaleY) {
                                    if (scaled) {
                                       canvas.restore();
                                       scaled = false;
                                    }

                                    if (itemScaleX != 0.0F && itemScaleY != 0.0F) {
                                       canvas.save();
                                       canvas.scale(itemScaleX, itemScaleY);
                                       currentScaleX = itemScaleX;
                                       currentScaleY = itemScaleY;
                                       scaled = true;
                                    } else {
                                       currentScaleX = itemScaleX;
                                       currentScaleY = itemScaleY;
                                    }
                                 }

                                 // This inner save is restored right after the item draw, so
                                 // translations never pile up across items while the scale save
                                 // stays open.
                                 canvas.save();
                                 // Map the top-left corner of the loupe square to the origin, plus
                                 // the tail offset.
                                 canvas.translate(-(this.touchX - radius + visible.left) + offsetX, -(this.touchY - radius + visible.top) + offsetY);
                                 StrokeTouchHandler source = viewer.annotationSource;
                                 Paint fillPaint = source.paintFill;
                                 Paint highlightPaint = source.paintHighlight;
                                 boolean idle = viewer.currentMode == 0;
                                 Paint annotationPaint = settings.eraserPaint;
                                 item.draw(canvas, fillPaint, highlightPaint, idle, false, pageView, drawX, drawY, cropX, cropY, annotationPaint);
                                 canvas.restore();
                              }
                           }

                           // Close the last open scale save.
                           if (scaled) {
                              canvas.restore();
                           }
                        } catch (Exception e) {
                           // a failing annotation stops drawing the remaining ones
                        }

                        if (useBackBuffer) {
                           try {
                              // The overlay needs both a drawing on the page and a current paint,
                              // which is the paint the back buffer is drawn with.
                              if (pageView.getContainsDrawing() && viewer.currentPaint != null) {
                                 canvas.save();
                                 // Overlay the back buffer, scaled from view size to render size.
                                 canvas.scale((float)pageData.size.x / pageView.getWidth(), (float)pageData.size.y / pageView.getHeight());
                                 // Unlike the per-item translate, this one leaves out the visible
                                 // offset.
                                 canvas.translate(-(this.touchX - radius) + offsetX, -(this.touchY - radius) + offsetY);
                                 canvas.drawBitmap(pageView.getBackBuffer(), 0.0F, 0.0F, viewer.currentPaint);
                                 canvas.restore();
                              }
                           } catch (Exception e) {
                           }
                        }
                     }
                  }

                  // Page coordinates are shifted by the visible offset and scaled to view size for
                  // the preview; these transforms stay in place until the final restore.
                  canvas.translate(-visible.left, -visible.top);
                  if (scaleX != 1.0F || scaleY != 1.0F) {
                     canvas.scale(scaleX, scaleY);
                  }

                  this.drawPageContent(canvas, pageData, radius, offsetX, offsetY);
                  canvas.restore();
               }
            }
         }
      }
   }
}
