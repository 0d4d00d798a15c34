/*
 * Navigation destination with an optional label read from XML attributes; the label takes part in
 * equals and hashCode.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class NamedAttributeWidget extends NavDestination {

   public String label;

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      return other != null
              && other instanceof NamedAttributeWidget
              && super.equals(other)
              && ByteUtil.areEqual(this.label, ((NamedAttributeWidget) other).label);

   }

   @Override
   public final int hashCode() {
      int hashCode = super.hashCode() * 31;
      String str = this.label;
      // A null label adds 0. This matches equals, which also compares labels alongside the
      // superclass state.
      return hashCode + (str != null ? str.hashCode() : 0);
   }

   @Override
   public final void onInflate(Context context, AttributeSet attrs) {
      super.onInflate(context, attrs);
      TypedArray attrValues = context.getResources().obtainAttributes(attrs, NavigatorStyleable.attributes);
      String label = attrValues.getString(0);
      // A missing attribute leaves any earlier label unchanged.
      if (label != null) {
         this.label = label;
      }

      // Hands the TypedArray back for reuse; it must not be read after this call.
      attrValues.recycle();
   }

   public NamedAttributeWidget(DestinationNavigator navigator) {
      super(navigator);
   }
}
