/*
 * Holds the text, bounding box, corner points and label passed to BaseTask, plus a list of items.
 * The second constructor copies these from a RectListSource and maps its elements through
 * ListUtils.map with an EmptyLoader.
 */
package unnamed;

import android.graphics.Rect;

import java.util.AbstractList;
import java.util.List;

public final class RectListHolder extends BaseTask {
   public final AbstractList items;

   public RectListHolder(String text, Rect boundingBox, List cornerPoints, String label, AbstractList items) {
      super(text, boundingBox, cornerPoints, label);
      this.items = items;
   }

   public RectListHolder(RectListSource source) {
      super(source.text, source.boundingBox, source.cornerPoints, source.label);
      this.items = ListUtils.map(source.elements, new EmptyLoader());
   }
}
