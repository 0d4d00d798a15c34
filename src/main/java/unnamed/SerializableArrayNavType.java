/*
 * Navigation argument type for arrays of a Serializable class, stored in a Bundle under a key. The
 * constructor rejects element types that are not Serializable and resolves the array class by
 * name. getName, equals and hashCode all use that array class. Parsing a default value from a
 * string is not supported.
 */
package unnamed;

import android.os.Bundle;

import java.io.Serializable;

public final class SerializableArrayNavType extends BaseNavType {
   public final Class arrayType;

   public SerializableArrayNavType(Class type) {
      super(true);
      if(!Serializable.class.isAssignableFrom(type)) {
         NavTypeErrors.reportNotSerializable(type, " does not implement Serializable.");
         throw null;
      } else {
         Class arrayClass;
         try {
            // Builds the binary array name. For example, java.lang.String gives
            // [Ljava.lang.String; which forName resolves to String[].class.
            arrayClass = Class.forName("[L" + type.getName() + ";");
         } catch (ClassNotFoundException e) {
            Http2Errors.rethrow(e);
            throw null;
         }

         this.arrayType = arrayClass;
      }
   }

   @Override
   public final Object get(String key, Bundle bundle) {
      // A value of another type under the key makes the cast throw ClassCastException; a missing
      // key returns null.
      return (Serializable[])bundle.get(key);
   }

   @Override
   public final String getName() {
      return this.arrayType.getName();
   }

   @Override
   public final Object parseValue(String value) {
      throw new UnsupportedOperationException("Arrays don't support default values.");
   }

   @Override
   public final void put(Bundle bundle, String key, Object value) {
      Serializable[] values = (Serializable[])value;
      // cast throws ClassCastException unless values is an instance of the array type, so only
      // matching arrays are stored.
      this.arrayType.cast(values);
      bundle.putSerializable(key, values);
   }

   @Override
   public final boolean equals(Object o) {
      if(this == o) {
         return true;
      } else {
         if(o != null && SerializableArrayNavType.class.equals(o.getClass())) {
            // True when both wrap the same array class.
            return ByteUtil.isEqual(this.arrayType, ((SerializableArrayNavType)o).arrayType);
         }

         return false;
      }
   }

   @Override
   public final int hashCode() {
      return this.arrayType.hashCode();
   }
}
