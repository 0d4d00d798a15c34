/*
 * Immutable left, top, right and bottom insets that convert to and from the platform Insets type.
 * The of factory returns the shared NONE instance when every edge is zero, so zero results from of
 * share one object. union keeps the larger value on each edge. equals compares all four edges by
 * value, so NONE also equals a zero instance made with the public constructor.
 */
package unnamed;

import android.graphics.Insets;

public final class EdgeInsets {
   public static final EdgeInsets NONE = new EdgeInsets(0, 0, 0, 0);
   public final int left;
   public final int top;
   public final int right;
   public final int bottom;

   public EdgeInsets(int left, int top, int right, int bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
   }

   public static EdgeInsets union(EdgeInsets first, EdgeInsets second) {
      // Takes the per-edge maximum. For example, (10,0,5,0) and (4,8,5,0) give (10,8,5,0). Both
      // arguments must be non-null.
      return of(Math.max(first.left, second.left), Math.max(first.top, second.top), Math.max(first.right, second.right), Math.max(first.bottom, second.bottom));
   }

   public static EdgeInsets of(int left, int top, int right, int bottom) {
      return left == 0 && top == 0 && right == 0 && bottom == 0 ? NONE : new EdgeInsets(left, top, right, bottom);
   }

   public static EdgeInsets fromPlatform(Insets insets) {
      // Each edge is read through ColorFactory helpers and passed through of, so zero platform
      // insets map to NONE.
      return of(ColorFactory.getInsetLeft(insets), ColorFactory.getInsetTop(insets), ColorFactory.getInsetRight(insets), ColorFactory.getInsetBottom(insets));
   }

   public Insets toPlatform() {
      return ImageUtils.createInsets(this.left, this.top, this.right, this.bottom);
   }

   @Override
   public boolean equals(Object o) {
      if(this == o) {
         return true;
      } else if(o != null && EdgeInsets.class == o.getClass()) {
         EdgeInsets other = (EdgeInsets)o;
         if(this.bottom != other.bottom) {
            return false;
         } else if(this.left != other.left) {
            return false;
         } else if(this.right != other.right) {
            return false;
         } else {
            return this.top == other.top;
         }
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // For example, (1,2,3,4) hashes to ((31+2)*31+3)*31+4 = 31810.
      return ((this.left * 31 + this.top) * 31 + this.right) * 31 + this.bottom;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("Insets{left=");
      builder.append(this.left);
      builder.append(", top=");
      builder.append(this.top);
      builder.append(", right=");
      builder.append(this.right);
      builder.append(", bottom=");
      builder.append(this.bottom);
      builder.append('}');
      return builder.toString();
   }
}
