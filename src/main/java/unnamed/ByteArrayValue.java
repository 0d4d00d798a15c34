/*
 * Holds a public byte array whose contents play no part in equality, hashing or printing: any two
 * instances of this class are equal, hash to 32 and print as a single space.
 */
package unnamed;

import java.io.Serializable;

public final class ByteArrayValue implements Serializable {
   public static final DefaultValue DEFAULT_VALUE = DefaultValue.INSTANCE;

   public byte[] bytes;

   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         ByteArrayValue other = (ByteArrayValue) o;
         return true;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      return 32;
   }

   @Override
   public String toString() {
      return " ";
   }
}
