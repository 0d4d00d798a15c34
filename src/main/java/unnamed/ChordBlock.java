/*
 * Groups positioned items into one framed block that is measured, moved, hit-tested, cloned and
 * drawn as a unit. The constructor measures the items once and fixes the block's width and height,
 * and sets every item's margin to the padding. draw puts all items on the lowest baseline offset
 * among them. drawWithFrame paints an optional fill, then each item's framed drawing, then a black
 * outline around the block.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Iterator;

public final class ChordBlock extends PositionedItem {
   public final ArrayList items;
   public final Paint fillPaint;
   public final Paint outlinePaint = new Paint();
   public final float totalWidth;
   public final float totalHeight;
   public final float padding;
   public final float inset;
   /**
    * Largest measureHeight result over the items, set only in the constructor; totalHeight and the
    * frame in drawWithFrame use it as the content height.
    */
   public float maxWidth;

   public ChordBlock(ArrayList items, float x, float y, Paint paint, Paint fillPaint, float padding, float textSize) {
      super(new TextSegment("", textSize), x, y, paint);
      this.items = items;
      this.fillPaint = fillPaint;
      this.padding = padding;
      // The inset is 70% of the padding, e.g. padding 10 gives 7; drawWithFrame extends the frame
      // by it both below y and above the content.
      this.inset = 0.7F * padding;
      Paint itemPaint = super.paint;
      float measured = 0.0F;
      float contentWidth;
      if(items.size() > 0) {
         PositionedItem last = (PositionedItem)ListUtils.getFromEnd(items, 1);
         PositionedItem first = (PositionedItem)items.get(0);
         // Width spans from the first item's x to the right edge of the item taken from the end of
         // the list; e.g. first at x 10, last at x 50 with width 20 gives 60, and with padding 5
         // totalWidth is 70.
         contentWidth = last.x - first.x + last.getWidth();
         this.maxWidth = 0.0F;
         Iterator iterator = items.iterator();

         while(iterator.hasNext()) {
            PositionedItem item = (PositionedItem)iterator.next();
            item.segment.applyStyle(itemPaint);
            measured = item.segment.measureHeight(itemPaint);
            if(measured > this.maxWidth) {
               this.maxWidth = measured;
            }

            item.margin = padding;
         }
      } else {
         // With no items, content width and maxWidth are 0, so totalWidth is twice the padding and
         // totalHeight equals the inset.
         this.maxWidth = 0.0F;
         contentWidth = measured;
      }

      this.totalWidth = contentWidth + 2.0F * padding;
      this.totalHeight = this.maxWidth + this.inset;
      this.outlinePaint.setStyle(Paint.Style.STROKE);
      // -16777216 is the ARGB int 0xFF000000, opaque black.
      this.outlinePaint.setColor(-16777216);
      this.outlinePaint.setStrokeWidth(1.0F);
   }

   /**
    * Items are cloned one by one and non-null paints are copied with Paint's copy constructor; the
    * new block reruns the constructor's measuring, with segment.scale passed as the text size.
    */
   @Override
   public final PositionedItem clone() {
      ArrayList copies = new ArrayList();
      Iterator iterator = this.items.iterator();

      while(iterator.hasNext()) {
         PositionedItem item = (PositionedItem)iterator.next();
         copies.add(item.clone());
      }

      float x = super.x;
      float y = super.y;
      Paint paint = super.paint;
      Paint paintCopy;
      if(paint != null) {
         paintCopy = new Paint(paint);
      } else {
         paintCopy = null;
      }

      Paint fillCopy;
      if(this.fillPaint != null) {
         fillCopy = new Paint(this.fillPaint);
      } else {
         fillCopy = null;
      }

      float padding = this.padding;
      float textSize = segment.scale;
      return new ChordBlock(copies, x, y, paintCopy, fillCopy, padding, textSize);
   }

   @Override
   public final float getWidth() {
      return this.totalWidth;
   }

   @Override
   public final float getHeight() {
      return this.totalHeight;
   }

   /**
    * Returns the first non-null result in list order, or null when no item hits or the list is
    * empty.
    */
   @Override
   public final String hitTest(float x, float y) {
      Iterator iterator = this.items.iterator();

      String result;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         PositionedItem item = (PositionedItem)iterator.next();
         result = item.hitTest(x, y);
      } while(result == null);

      return result;
   }

   @Override
   public final boolean hasSelectedItem() {
      Iterator iterator = this.items.iterator();

      do {
         if(!iterator.hasNext()) {
            return false;
         }
      } while(!((PositionedItem)iterator.next()).hasSelectedItem());

      return true;
   }

   /**
    * Items are shifted along with the block's own position, so the frame drawn at super.x and
    * super.y stays around its contents.
    */
   @Override
   public final void move(float dx, float dy) {
      Iterator iterator = this.items.iterator();

      while(iterator.hasNext()) {
         PositionedItem item = (PositionedItem)iterator.next();
         item.move(dx, dy);
      }

      super.move(dx, dy);
   }

   /**
    * minOffset starts at 0, so it only drops when an item reports a negative offset; items without
    * a segment are skipped. E.g. offsets -3 and -5 give every item a baselineShift of -5.
    */
   @Override
   public final void draw(Canvas canvas, float x, float y) {
      float minOffset = 0.0F;
      Iterator iterator = this.items.iterator();

      while(iterator.hasNext()) {
         PositionedItem item = (PositionedItem)iterator.next();
         if(item.segment != null) {
            float offset = item.segment.measureOffset(item.paint);
            if(offset < minOffset) {
               minOffset = offset;
            }
         }
      }

      // All items share the lowest offset so they line up on one baseline.
      Iterator drawIterator = this.items.iterator();

      while(drawIterator.hasNext()) {
         PositionedItem item = (PositionedItem)drawIterator.next();
         item.baselineShift = minOffset;
         item.draw(canvas, Float.MAX_VALUE, Float.MIN_VALUE);
      }

   }

   /**
    * The fill is skipped when its color int is 0 (fully transparent) and drawn before the items so
    * they paint over it; the outline comes last so it stays on top. fillPaint must be non-null
    * here.
    */
   @Override
   public final void drawWithFrame(Canvas canvas) {
      int fillColor = this.fillPaint.getColor();
      float width = this.totalWidth;
      float height = this.maxWidth;
      float inset = this.inset;
      if(fillColor != 0) {
         canvas.drawRect(super.x, super.y - height - inset, super.x + width, super.y + inset, this.fillPaint);
      }

      Iterator iterator = this.items.iterator();

      while(iterator.hasNext()) {
         PositionedItem item = (PositionedItem)iterator.next();
         item.drawWithFrame(canvas);
      }

      canvas.drawRect(super.x, super.y - height - inset, super.x + width, super.y + inset, this.outlinePaint);
   }
}
