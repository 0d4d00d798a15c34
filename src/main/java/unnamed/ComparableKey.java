/*
 * Gives keys value equality over three indexed values, the dimensions of the first, second and
 * third columns, and the column set, with a hashCode built from the same parts. equals, hashCode
 * and getComponent cast this to KeyHandle, so subclasses must also be KeyHandle.
 */
package unnamed;

public abstract class ComparableKey implements Keyed, Comparable {
   public ComparableKey() {
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Keyed)) {
         return false;
      } else {
         Keyed key = (Keyed)other;

         int i;
         for(i = 0; i < 3; ++i) {
            // Dimensions are compared by reference. The other object must also be a KeyHandle and
            // a ComparableKey, or the casts throw ClassCastException.
            if (((KeyHandle)this).valueAt(i) != ((KeyHandle)key).valueAt(i) || this.getComponent(i) != ((ComparableKey)key).getComponent(i)) {
               return false;
            }
         }

         return Objects2.isEqual(((KeyHandle)this).columnSet, ((KeyHandle)key).columnSet);
      }
   }

   /**
    * Maps index 0, 1 and 2 to the first, second and third column; any other index goes to
    * Preconditions2.fail.
    */
   public final Dimension2 getComponent(int index) {
      ColumnSet columns = ((KeyHandle)this).columnSet;
      Column column;
      if (index != 0) {
         if (index != 1) {
            if (index != 2) {
               Preconditions2.fail(ComponentBuilder.indexedKey(index, "Invalid index: "));
               return null;
            }

            column = columns.getThird();
         } else {
            column = columns.getSecond();
         }
      } else {
         column = columns.getFirst();
      }

      return column.getDimension();
   }

   @Override
   public int hashCode() {
      // Starts at 157 and, for each index, multiplies by 23 and adds the value, then multiplies by
      // 23 and adds 1 shifted left by the dimension's bits.
      int hash = 157;

      int i;
      for(i = 0; i < 3; ++i) {
         hash = hash * 23 + ((KeyHandle)this).valueAt(i);
         hash = hash * 23 + (1 << this.getComponent(i).bits);
      }

      return hash + ((KeyHandle)this).columnSet.hashCode();
   }

   public ComparableKey(int value) {
   }
}
