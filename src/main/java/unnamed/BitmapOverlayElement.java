/*
 * A layout block that draws a bitmap at (x, y) with a darken transfer mode. When shadowEffect is
 * set, it also outlines the bitmap with strokePaint, whose width comes from shadowEffect converted
 * to pixels. Position changes only through translate, and only while movable is true. setX ignores
 * its argument and getX returns 0. The block's vertical extent runs from y to y plus the bitmap
 * height.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public final class BitmapOverlayElement implements LayoutBlock {
   public final Bitmap bitmap;
   public final Paint strokePaint;
   public float x = 0.0F;
   public float y = 0.0F;
   public Dimension shadowEffect = null;
   public final Paint darkenPaint = new Paint();
   public boolean movable = true;

   public BitmapOverlayElement(Bitmap bitmap, float x, float y, Dimension shadowEffect, Paint strokePaint) {
      this.bitmap = bitmap;
      this.x = x;
      this.y = y;
      this.shadowEffect = shadowEffect;
      this.strokePaint = strokePaint;
      // Darken keeps the darker of bitmap and canvas at each pixel, so light parts of the bitmap
      // do not cover what was drawn beneath.
      this.darkenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
   }

   @Override
   public final LayoutBlock clone() {
      // The bitmap and shadowEffect are shared, but strokePaint is copied, because draw calls
      // setStrokeWidth on it and would otherwise change the source block's paint.
      return new BitmapOverlayElement(this.bitmap, this.x, this.y, this.shadowEffect, this.strokePaint!= null?new Paint(this.strokePaint):null);
   }

   @Override
   public final float measureHeight(float minimum, float offset, Paint paint) {
      // The result is the bitmap height plus offset, raised to minimum, and a null bitmap counts
      // as zero. For example, height 40, offset 8 and minimum 60 give 60.
      return Math.max((this.bitmap!=null?this.bitmap.getHeight():0) + offset, minimum);
   }

   @Override
   public final void draw(Canvas canvas, GraphRenderer renderer) {
      canvas.drawBitmap(bitmap, x, y, darkenPaint);
      if(shadowEffect != null) {
         float shadowWidth = shadowEffect.toPixels(bitmap.getWidth(), renderer.strokeWidth, renderer.strokePaint);
         // The width is recomputed on each draw from the bitmap width and the renderer's stroke
         // values, which overwrites any width already stored in strokePaint.
         strokePaint.setStrokeWidth(shadowWidth);
         canvas.drawRect(x, y, x+bitmap.getWidth(), y+bitmap.getHeight(), strokePaint);
      }
   }

   @Override
   public final float getX() {
      return 0.0F;
   }

   @Override
   public final float getY() {
      return y;
   }

   @Override
   public final float getAnchorY() {
      return y;
   }

   @Override
   public final void setX(float x) {
   }

   @Override
   public final void translate(float x, float y) {
      if(movable) {
         this.x += x;
         this.y += y;
      }
   }

   @Override
   public final float getTop() {
      return this.y;
   }

   @Override
   public final float getBottom() {
      return y + (bitmap!=null?bitmap.getHeight():0);
   }

   @Override
   public final boolean isFixed() {
      return false;
   }
}
