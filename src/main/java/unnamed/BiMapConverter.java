/*
 * Converter backed by a BiMap: forward conversion looks up the map, and backward conversion looks
 * up its inverse. Either direction throws IllegalArgumentException for an input with no non-null
 * mapping. Equality and hash code delegate to the map, so two converters over equal maps are
 * equal.
 */
package unnamed;

import com.google.common.base.Converter;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;

import java.io.Serializable;

public final class BiMapConverter extends Converter implements Serializable {
   public final BiMap map;

   public BiMapConverter(BiMap map) {
      // A null map fails here with NullPointerException instead of at the first conversion.
      this.map = (BiMap) Preconditions.checkNotNull(map);
   }

   @Override
   public final Object doBackward(Object input) {
      // For example, with map {a=1}, backward(1) gives a and backward(2) throws.
      Object result = this.map.inverse().get(input);
      Preconditions.checkArgument(result != null, "No non-null mapping present for input: %s", input);
      return result;
   }

   @Override
   public final Object doForward(Object input) {
      Object result = this.map.get(input);
      Preconditions.checkArgument(result != null, "No non-null mapping present for input: %s", input);
      return result;
   }

   @Override
   public final boolean equals(Object other) {
      if (other instanceof BiMapConverter) {
         BiMapConverter converter = (BiMapConverter) other;
         return this.map.equals(converter.map);
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      return this.map.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Maps.asConverter(");
      builder.append(this.map);
      builder.append(")");
      return builder.toString();
   }
}
