/*
 * Guava Predicate that accepts a Class when it is the configured type or a subtype of it. Two
 * instances are equal only when they hold the identical Class, and the hash follows that class.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

import java.io.Serializable;

public final class SubtypeOfPredicate implements Predicate, Serializable {
   public final Class type;

   public SubtypeOfPredicate(Class type) {
      this.type = Preconditions.checkNotNull(type);
   }

   /**
    * The argument must be a Class; e.g. with type Number, Integer.class gives true and
    * Object.class gives false.
    */
   @Override
   public final boolean apply(Object clazz) {
      Class<?> candidate = (Class)clazz;
      return this.type.isAssignableFrom(candidate);
   }

   @Override
   public final boolean equals(Object other) {
      if(other instanceof SubtypeOfPredicate) {
         SubtypeOfPredicate predicate = (SubtypeOfPredicate)other;
         if(this.type == predicate.type) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      return this.type.hashCode();
   }

   @Override
   public final String toString() {
      return "Predicates.subtypeOf(" + this.type.getName() + ")";
   }
}
