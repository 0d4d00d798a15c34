/*
 * Static helpers that copy an iterable into a collection and remove the first or last list
 * element, failing through Preconditions2 when the list is empty.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class IterableHelpers extends BaseHelpers {
   public static void addAllTo(Iterable iterable, AbstractCollection collection) {
      // getClass() forces a NullPointerException on a null iterable before any work is done.
      iterable.getClass();
      // A Collection is added in one addAll call; any other iterable is walked element by element.
      if (iterable instanceof Collection) {
         collection.addAll((Collection) iterable);
      } else {
         Iterator iterator = iterable.iterator();

         while (iterator.hasNext()) {
            collection.add(iterator.next());
         }

      }
   }

   public static Object removeFirstOrFail(ArrayList list) {
      if (!list.isEmpty()) {
         return list.remove(0);
      } else {
         Preconditions2.fail("List is empty.");
         // Reached only if fail returns normally.
         return null;
      }
   }

   public static Object removeLast(List list) {
      list.getClass();
      if (!list.isEmpty()) {
         return list.remove(list.size() - 1);
      } else {
         Preconditions2.fail("List is empty.");
         return null;
      }
   }
}
